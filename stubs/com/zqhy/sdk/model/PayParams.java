/*
 * Stand-in for the BTGame SDK's pay parameters (com.zqhy.sdk): the fields the game sets.
 */
package com.zqhy.sdk.model;

public class PayParams {

    /** The game's order id, handed back with the payment. */
    public String extendsinfo;
    public String username;
    public String token;
    public String serverid;
    /** In yuan. */
    public float amount;
}
