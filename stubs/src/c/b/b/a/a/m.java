// Stand-in for the Google Mobile Ads LoadAdError (shrunk name c.b.b.a.a.m).
package c.b.b.a.a;

public class m extends a_2 {
}
