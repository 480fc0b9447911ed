/*
 * Reflective task that calls a static method with the source's argument and stores its Long
 * result.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class ReflectiveLongInvoker extends ReflectiveSignalTask {
   public ReflectiveLongInvoker(SignalSource target, String methodName, String returnType, SignalBuilder method, int l, int length) {
      super(target, methodName, returnType, method, l, 12);
   }

   @Override
   public final void invokeMethod() throws IllegalAccessException, InvocationTargetException {
      // -1 is stored first so that it remains if invoke throws. The null receiver means the method
      // must be static.
      this.result.value = -1L;
      this.result.value = (Long)this.reflectedMethod.invoke(null, this.source.argument);
   }
}
