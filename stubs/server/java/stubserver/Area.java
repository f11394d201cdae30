// Stand-in for the app's server: one area of the server (one file per area), registering its actions.
package stubserver;

/**
 * 服务端的一个区域, 例如 interf/user/userAction!*. register() adds each handler under its full
 * action path, e.g. server.action("interf/user/userAction!login.a", req -> ...).
 */
public interface Area {

    void register(StubServer server);
}
