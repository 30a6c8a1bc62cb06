package b.b.b.a.l;

/**
 * Stand-in for the task that the task completion source (c_2) creates and keeps.
 */
public class h<TResult> {
}
