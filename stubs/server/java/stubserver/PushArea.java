// Stand-in for the app's server: the area of issue 9 (jobs 1-6): msgpushinterf!*.
package stubserver;

public class PushArea implements Area {

    @Override
    public void register(final StubServer server) {
    }
}
