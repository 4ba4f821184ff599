/*
 * Tests the AIHelpHelper and HelpShiftHelper plug-ins against SDK classes that record what they
 * were asked to show. Each test calls a plug-in through the host, then reads the SDK's static
 * state: the last screen shown as a string, its config map, the installed app id or the logged-in
 * user. The Helpshift Core and Support state is static, so it outlasts a single test unless a call
 * resets it.
 */
package org.maifagame.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasafen.plugin.helpshift.HelpShiftHelper;
import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.List;
import java.util.Map;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SupportTest extends HostTest {
    /**
     * The suffix that follows each AIHelp screen after logging in as u1/Ann/s1. Tags and data are
     * empty when the call gives none.
     */
    private static final String AIHELP_USER = " for user{id=u1, name=Ann, server=s1, tags=, data=}";

    @Test
    public void aiHelpLoginPollsTheUnreadCount() throws Exception {
        // The count is 0 at login and 3 only afterwards, so an answer of 3 shows it is read at
        // query time, not stored at login.
        AIHelpSupport.setUnreadMessageCount(0);
        call("AIHelpHelper", "login", "{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"server_id\":\"s1\"}");
        AIHelpSupport.setUnreadMessageCount(3);
        assertEquals("{\"count\":3}", call("AIHelpHelper", "getCountOfUnreadMessages", "{}"));
    }

    @Test
    public void aiHelpShowFAQsByType() throws Exception {
        call("AIHelpHelper", "login", "{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"server_id\":\"s1\"}");
        // Entry i is the expected screen for "type" i. For example, type 0 gives
        // AFTER_MARKING_UNHELPFUL with no conversation config, and only type 3 uses the welcome
        // message "Hi" with HUMAN_SUPPORT intent.
        String[] expected = {
            "all FAQ sections faq{moment=AFTER_MARKING_UNHELPFUL, null}",
            "all FAQ sections faq{moment=ALWAYS, conversation{intent=null, humanSupportButton=false, welcome=}}",
            "all FAQ sections faq{moment=ALWAYS, conversation{intent=null, humanSupportButton=true, welcome=}}",
            "all FAQ sections faq{moment=ALWAYS, conversation{intent=HUMAN_SUPPORT, humanSupportButton=false, welcome=Hi}}",
            "all FAQ sections faq{moment=null, null}"};
        for (int type = 0; type < expected.length; type++) {
            call("AIHelpHelper", "showFAQs", "{\"type\":" + type + ",\"welcomeMessage\":\"Hi\"}");
            assertEquals(expected[type] + AIHELP_USER, AIHelpSupport.getShown());
        }
        // A sectionId switches from all sections to that one section.
        call("AIHelpHelper", "showFAQs", "{\"type\":1,\"sectionId\":\"s9\"}");
        assertTrue(AIHelpSupport.getShown().startsWith("FAQ section s9 faq{moment=ALWAYS"));
    }

    @Test
    public void aiHelpShowConversationByTypeWithMetadataAndTags() throws Exception {
        call("AIHelpHelper", "login", "{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"server_id\":\"s1\"}");
        // Conversation types 0 to 2 follow the same pattern as FAQ types 1 to 3.
        String[] expected = {"intent=null, humanSupportButton=false, welcome=",
            "intent=null, humanSupportButton=true, welcome=", "intent=HUMAN_SUPPORT, humanSupportButton=false, welcome=Hi"};
        for (int type = 0; type < expected.length; type++) {
            call("AIHelpHelper", "showConversation", "{\"type\":" + type + ",\"welcomeMessage\":\"Hi\"}");
            assertEquals("conversation{" + expected[type] + "}" + AIHELP_USER, AIHelpSupport.getShown());
        }
        // Metadata is expected as a JSON string, and tags joined by commas.
        call("AIHelpHelper", "showConversation", "{\"metadata\":{\"vip\":\"1\"},\"tags\":[\"a\",\"b\"]}");
        assertTrue(AIHelpSupport.getShown().endsWith(" for user{id=u1, name=Ann, server=s1, tags=a,b, data={\"vip\":\"1\"}}"));
    }

    @Test
    public void helpshiftInstallsAtConstructionAndLogsABadInstall() {
        // Already set before any call, so Helpshift is installed when the Host is built.
        assertEquals("example_platform_id", Core.getInstalledAppId());
        // An empty first string is expected to make the install fail, with the helper logging the
        // failure instead of throwing.
        new HelpShiftHelper(host.activity.getApplication(), "", "d", "a");
        assertTrue(ShadowLog.getLogsForTag("HelpShiftHelper").stream().anyMatch(l -> l.msg.startsWith("install call")));
    }

    @Test
    public void helpshiftLoginAndLogout() throws Exception {
        call("HelpShiftHelper", "login", "{\"user_id\":\"u1\",\"user_email\":\"a@b.c\",\"user_name\":\"Ann\"}");
        assertEquals("user{id=u1, email=a@b.c, name=Ann}", Core.getUser().toString());
        call("HelpShiftHelper", "logout", "{}");
        assertNull(Core.getUser());
    }

    @Test
    public void helpshiftScreensMapTheirConfig() throws Exception {
        // Tag 2 and metadata 12 are expected as strings. Each array issue field becomes exactly
        // two strings: "f" keeps its first two values and "g" is padded with "". The plain string
        // "h" is dropped, so the map has two entries.
        call("HelpShiftHelper", "showConversation",
                "{\"tags\":[\"vip\",2],\"metadata\":{\"level\":12},\"issue\":{\"f\":[\"a\",\"b\",\"c\"],\"g\":[\"x\"],\"h\":\"y\"}}");
        Map<String, Object> config = Support.getShownConfig();
        // Ends in "null" because there is no Helpshift login in this test.
        assertEquals("conversation for null", Support.getShown());
        assertEquals(List.of("vip", "2"), config.get("hs-tags"));
        assertEquals(Map.of("level", "12"), config.get("hs-custom-metadata"));
        Map<?, ?> issue = (Map<?, ?>) config.get("hs-custom-issue-field");
        assertArrayEquals(new String[]{"a", "b"}, (String[]) issue.get("f"));
        assertArrayEquals(new String[]{"x", ""}, (String[]) issue.get("g"));
        assertEquals(2, issue.size());
        call("HelpShiftHelper", "showFAQs", "{}");
        assertEquals("FAQs for null", Support.getShown());
        // Without options an empty config is passed.
        assertTrue(Support.getShownConfig().isEmpty());
        call("HelpShiftHelper", "showFAQSection", "{\"publish-id\":\"7\",\"tags\":[\"vip\"]}");
        assertEquals("FAQ section 7 for null", Support.getShown());
        call("HelpShiftHelper", "showSingleFAQ", "{\"publish-id\":\"8\"}");
        assertEquals("FAQ 8 for null", Support.getShown());
    }

    @Test
    public void helpshiftUnreadCount() throws Exception {
        // Besides setting the count, the stub tells any registered delegate.
        Support.setNotificationCount(2);
        assertEquals("{\"count\":2}", call("HelpShiftHelper", "getCountOfUnreadMessages", "{}"));
    }
}
