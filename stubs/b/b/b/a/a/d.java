package b.b.b.a.a;

/**
 * Stand-in for the ad request that the ad banner stand-in loads, with its builder.
 */
public class d {

    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
