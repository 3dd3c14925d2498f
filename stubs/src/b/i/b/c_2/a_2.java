// Stand-in for the AndroidX permission-result callback interface (shrunk name b.i.b.c_2.a_2).
package b.i.b.c_2;

public interface a_2 {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
