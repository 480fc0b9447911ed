/*
 * Four value shapes, each declared with a repeated flag.
 */
package unnamed;

public enum ValueShape {
   SCALAR(false),
   VECTOR(true),
   PACKED_VECTOR(true),
   MAP(false);

   ValueShape(boolean repeated) {
   }
}
