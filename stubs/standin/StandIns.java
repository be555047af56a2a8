/*
 * Starts every stand-in server (stubs/) that the jobs reach: the example game and the tests call it.
 */
package standin;

public final class StandIns {

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        StandInHttp.start();
        HYBackend.register();
        NKServers.start();
        C2SServers.register();
        SocialServers.start();
        IapGatewayStandIn.start();
        PlayBillingStandIn.start();
        LebiServerStandIn.start();
    }
}
