// Stand-in server: a group of endpoints; register() adds its routes. Modules keep no state of their own (all state is in Store).
package standin.server;

public interface Module {
    void register(StandInServer s);
}
