// Stand-in server module: orders, coupons, ratings, feedback and appointment notices.
package standin.server;

public class OrderApi implements Module {

    @Override
    public void register(final StandInServer s) {
    }
}
