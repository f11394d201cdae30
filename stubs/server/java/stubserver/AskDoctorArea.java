// Stand-in for the app's server: the area of issue 12 (jobs 27-33): askdoctor!*, hospitalInfoAction!* (but addNewService), doctorapproveinfointerf!*, userAction!doctorreg.
package stubserver;

public class AskDoctorArea implements Area {

    @Override
    public void register(final StubServer server) {
    }
}
