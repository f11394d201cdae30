// Stand-in for the app's server: the area of issue 13 (jobs 34-42): consultdoctorAction!*, hospitalInfoAction!addNewService, orderinfo!orderingFaceToFace.
package stubserver;

public class ConsultArea implements Area {

    @Override
    public void register(final StubServer server) {
    }
}
