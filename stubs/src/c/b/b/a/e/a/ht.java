// Stand-in for the Google Mobile Ads request data (shrunk name c.b.b.a.e.a.ht).
package c.b.b.a.e.a;

public class ht {
}
