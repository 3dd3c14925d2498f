// Stand-in for the Google Mobile Ads AdError (shrunk name c.b.b.a.a.a_2).
package c.b.b.a.a;

public class a_2 {
}
