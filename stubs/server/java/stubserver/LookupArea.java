// Stand-in for the app's server: the area of issue 11 (jobs 15-26): query!*, queryXML!*, drugtype!*, illness!*, symptomAction!*, healthtargetinterf!*, healthinfo!*, bookmarksinterf!*.
package stubserver;

public class LookupArea implements Area {

    @Override
    public void register(final StubServer server) {
    }
}
