/*
 * Holds the JSON key names and values used by the billing bridge. The rep* names label fields in
 * results sent back to the game, and the req* names label request fields. The com* entries cover
 * the extra payload and the inapp and subs product types.
 */
package com.brasafen.plugin.iab;

public class GoogleIABEvent {

    static public String repOrderid = "orderid";
    static public String repProductId = "productid";
    static public String repMessage = "message";
    static public String repSignature = "signature";
    static public String reqProductType = "purchase_type";
    static public String reqProductId = "purchase_id";
    static public String reqDevOrderId = "order_id";
    static public String reqTransactionId = "transaction_id";
    static public String repReason = "reason";
    static public String comExtra = "extra";
    static public String comInapp = "inapp";
    static public String comSubs = "subs";

}
