// Stand-in for the User Messaging Platform's ConsentRequestParameters, built by d_2.a_2 (its
// Builder) whose a() builds.
package y2;

public class d_2 {
    private d_2() {
    }

    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
