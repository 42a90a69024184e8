/*
 * Chooses ModernComponent as the default platform component on SDK level 34 or higher, and the
 * BasePlatform default otherwise. The SDK level is read once, reflectively, when the nested holder
 * class is first initialised.
 */
package platform;

import component.PlatformComponent;
import modern.ModernComponent;
import platformbase.BasePlatform;

public class ApiLevelGate extends BasePlatform {
   private final boolean isSdkAtLeast(int level) {
      Integer sdkInt = SdkIntHolder.sdkInt;
      boolean atLeast;
      if (sdkInt != null) {
         if (sdkInt >= level) {
            atLeast = true;
         } else {
            atLeast = false;
         }
      } else {
         // An unknown SDK level counts as meeting every level, so ModernComponent is chosen.
         atLeast = true;
      }

      return atLeast;
   }

   @Override
   public PlatformComponent createDefault() {
      PlatformComponent result;
      if (this.isSdkAtLeast(34)) {
         result = new ModernComponent();
      } else {
         result = super.createDefault();
      }

      return result;
   }

   private static final class SdkIntHolder {
      public static final ApiLevelGate.SdkIntHolder INSTANCE = new ApiLevelGate.SdkIntHolder();
      // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive
      public static final Integer sdkInt;

      static {
         Integer fallback = null;
         Integer sdkValue;
         try {
            // SDK_INT is a static field, so get(null) reads it without an instance.
            Object field = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (field instanceof Integer) {
               sdkValue = (Integer) field;
            } else {
               sdkValue = null;
            }
         } catch (Throwable e) {
            sdkValue = null;
         }

         sdkInt = sdkValue != null && sdkValue > 0 ? sdkValue : fallback;
      }
   }
}
