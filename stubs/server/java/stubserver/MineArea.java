// Stand-in for the app's server: the area of issue 15 (jobs 49-52): mydruginterf!*, feedbackinterf!*.
package stubserver;

public class MineArea implements Area {

    @Override
    public void register(final StubServer server) {
    }
}
