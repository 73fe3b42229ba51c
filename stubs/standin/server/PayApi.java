// Stand-in server module: payments by balance, VIP package and pay channel, appointments, questions and thanks.
package standin.server;

public class PayApi implements Module {

    @Override
    public void register(final StandInServer s) {
    }
}
