package b.b.b.a.i;

/**
 * Stand-in for the maps library's camera update: carries the wrapped camera change to the map.
 */
public class a_2 {
    public final b.b.b.a.e.b_2 a;

    public a_2(b.b.b.a.e.b_2 wrapper) {
        a = wrapper;
    }
}
