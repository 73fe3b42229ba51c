// Stand-in server module: the doctors: lists, search, detail, follows, comments, check-in reports and recruits.
package standin.server;

public class DoctorApi implements Module {

    @Override
    public void register(final StandInServer s) {
    }
}
