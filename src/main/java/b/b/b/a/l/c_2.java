/*
 * Holds one final field a, a new h created for each instance.
 */
package b.b.b.a.l;

public class c_2<TResult> {

	public final h<TResult> a = new h<>();
}
