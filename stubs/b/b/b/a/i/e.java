package b.b.b.a.i;

/**
 * Stand-in for the maps library's callback that receives the map once it is ready.
 */
public interface e {
    void a(c_2 map);
}
