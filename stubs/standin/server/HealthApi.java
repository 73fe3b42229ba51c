// Stand-in server module: patients, health records and electronic medical records.
package standin.server;

public class HealthApi implements Module {

    @Override
    public void register(final StandInServer s) {
    }
}
