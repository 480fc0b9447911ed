/*
 * Boolean flag that converts a stored value to Boolean. A Boolean passes through unchanged, and a
 * String is matched against SettingsFlags' true and false patterns. Any other value logs an error
 * naming the flag and the value, then returns null.
 */
package unnamed;

import android.util.Log;

public final class PhenotypeBooleanFlag extends Stats {

   public PhenotypeBooleanFlag(PhenotypeFlagFactory o, String s, Boolean b) {
      super(o, s, b, null);
   }

   @Override
   public final Object boxed(Object o) {
      if(o instanceof Boolean) {
         return (Boolean)o;
      }
      if(o instanceof String) {
         String s = (String)o;
         if(SettingsFlags.truePattern.matcher(s).matches()) {
            return true;
         }
         if(SettingsFlags.falsePattern.matcher(s).matches()) {
            return false;
         }
      }
      String name = this.getName();
      String value = String.valueOf(o);
      // The 28 matches the fixed text: 26 characters of "Invalid boolean value for " plus 2 of ":
      // ".
      int capacity = value.length() + TextLengths.plus((Object) name, 28);
      StringBuilder message = new StringBuilder(capacity);
      message.append("Invalid boolean value for ");
      message.append(name);
      message.append(": ");
      message.append(value);
      Log.e("PhenotypeFlag", message.toString());
      return null;
   }
}
