/*
 * Calls methods by name through reflection, on an object or, with a null target, on a static
 * method. Varargs come in a fixed layout: the first half holds Class objects for the parameter
 * types and the second half holds the values. Every public helper funnels into the private
 * CallClassMethodAndReturn, which logs and rethrows lookup failures. The helpers turn those
 * failures into false, null or a caller-supplied default.
 */
package com.taltatia.mortar;

import android.util.Log;

import java.lang.reflect.Method;

public class GeneralUtilities {
   /**
    * Uses the runtime class of theObj, so theObj must not be null here.
    */
   public static boolean CallClassMethodSimple(Object theObj, String methodName, Object... params) {
      return CallClassMethod(theObj, theObj.getClass(), methodName, params);
	}

   /**
    * Returns null and logs when the class is missing or cannot be linked; other errors are not
    * caught.
    */
   private static Class ClassFromName(String fullClassName) {
      Class theClass = null;
      try {
         // Use the Class.forName() to return a Class object.
         theClass = Class.forName(fullClassName);
      } catch (ClassNotFoundException e) {
         Log.w("GeneralUtilities.ClassFromName", "Class not found! " + e.toString());
         return null;
      } catch (NoClassDefFoundError e) {
         Log.e("GeneralUtilities.ClassFromName", "Class not found! (NotClassDefFoundError) " + e.toString());
         return null;
      }

      return theClass;
   }

   public static boolean CallClassMethod(Object theObj, String fullClassName,
            String methodName, Object... params) {
      Class theClass = ClassFromName(fullClassName);
      if (null == theClass) {
         return false;
      }

      return CallClassMethod(theObj, theClass, methodName, params);
   }

   /**
    * Discards the return value; any Exception from the lookup or the call gives false.
    */
   public static boolean CallClassMethod(Object theObj, Class theClass,
            String methodName, Object... params) {
      try {
         CallClassMethodAndReturn(theObj, theClass, methodName, params);
      } catch (Exception e) {
         return false;
      }

      return true;
   }

   /**
    * A null result can mean a missing class, a failed call or a method that returned null; callers
    * cannot tell these apart.
    */
   public static Object CallClassMethodAndReturn(Object theObj,
            String fullClassName, String methodName, Object... params) {
      Class theClass;
      try {

         theClass = ClassFromName(fullClassName);
         if (theClass == null) {
            return null;
         }

         return CallClassMethodAndReturn(theObj, theClass, methodName, params);

      } catch (Exception e) {
         Log.e("GeneralUtilities.public.CallClassMethodAndReturn", "Can't call "
                  + methodName + " for class " + fullClassName + " : "
                  + e.toString());
         return null;
      }
   }

   /**
    * Example: params (String.class, int.class, "a", 5) become types [String, int] and values ["a",
    * 5], and getMethod looks up name(String, int). getMethod sees only public methods, including
    * inherited ones, and a null theObj works for static methods.
    */
   private static Object CallClassMethodAndReturn(Object theObj,
            Class theClass, String methodName, Object... params)
            throws Exception, ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException {
      try {
         Method method;
         Object returnValue;
         // build args
         if (params != null) {
            // the param list must be both the parameter types, and the
            // parameters
            // and thus must be even in length
            if (params.length % 2 != 0) {
               // An odd count cannot be split into matching types and values.
               throw new Exception(
                        "Parameter list doesn't contain an even number of items - MUST be even (matching types against input)");
            }

            int halfparams = (params.length) / 2;
            Class[] paramtypes = new Class[halfparams];
            Object[] paramvals = new Object[halfparams];

            int x = 0;
            for (x = 0; x < halfparams; x++) {
               // A non-Class entry in the first half is logged, and its type slot is left null.
               if (Class.class.isInstance(params[x])) {
                  paramtypes[x] = (Class) params[x];
               } else {
                  Log.w("GeneralUtilities.private.CallClassMethodAndReturn",
                           "Parameter #" + x + " is not of type Class! : "
                                    + params[x].toString());
               }
            }
            x = halfparams;
            while (x < params.length) {
               paramvals[x - halfparams] = params[x];
               x = x + 1;
            }

            method = theClass.getMethod(methodName, paramtypes);
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException and reaches the callers' Exception handlers.
            returnValue = method.invoke(theObj, paramvals);
         } else {
            // A null params array means a method that takes no arguments.
            method = theClass.getMethod(methodName, (Class<?>[]) null);
            if (method == null) {
               Log.d("GeneralUtilities.private.CallClassMethodAndReturn",
                        "method is null!");
            }
            returnValue = method.invoke(theObj, (java.lang.Object[]) null);
            if (returnValue == null) {
               Log.d("GeneralUtilities.private.CallClassMethodAndReturn",
                        "returnValue is null!");
            }
         }

         return returnValue;
      } catch (java.lang.ClassNotFoundException e) {
         // Lookup failures are logged here and rethrown so that the public wrappers decide what to
         // return.
         Log.w("GeneralUtilities.private.CallClassMethodAndReturn",
                  "Class not found! " + e.toString());
         throw e;
      } catch (java.lang.NoSuchMethodException e) {
         Log.w("GeneralUtilities.private.CallClassMethodAndReturn", "Method "
                  + methodName + " not found! " + e.toString());
         throw e;
      } catch (java.lang.IllegalAccessException e) {
         Log.w("GeneralUtilities.private.CallClassMethodAndReturn",
                  "The method " + methodName + " is unaccessable! "
                           + e.toString());
         throw e;

      }
   }

   public static boolean CallClassMethodReturnBool(Object theObj,
            String fullClassName, String methodName, boolean defaultVal,
            Object... params) {
      try {
         Class theClass = ClassFromName(fullClassName);
         if (theClass != null) {
            // Unboxing a null result or casting a non-Boolean one throws inside the try, so those
            // cases also return defaultVal.
            defaultVal = (Boolean) CallClassMethodAndReturn(theObj, theClass,
                     methodName, params);
         }
      } catch (Exception e) {
         Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName
                  + " for class " + fullClassName + " : " + e.toString());
      }

      return defaultVal;
   }

   public static String CallClassMethodReturnString(Object theObj,
            String fullClassName, String methodName, String defaultVal,
            Object... params) {
      try {
         // Looks up the class directly, and a missing class returns defaultVal. A method that
         // returns null yields null here, not defaultVal.
         Class theClass = Class.forName(fullClassName);
         defaultVal = (String) CallClassMethodAndReturn(theObj, theClass,
                  methodName, params);
      } catch (java.lang.ClassNotFoundException e) {
         Log.w("GeneralUtilities.CallClassMethod", "Class not found! "
                  + e.toString());
         return defaultVal;
      } catch (Exception e) {
         Log.e("GeneralUtilities.CallClassMethod", "Can't call " + methodName
                  + " for class " + fullClassName + " : " + e.toString());
      }

      return defaultVal;
   }

   /**
    * A null target makes the reflective call static.
    */
   public static boolean CallStaticClassMethod(String fullClassName,
            String methodName, Object... params) {
      return CallClassMethod(null, fullClassName, methodName, params);
   }

   /**
    * Public static slots for the last purchase's SKU, purchase data and signed data, shared across
    * the whole process.
    */
   public static String s_lastPurchase_sku;
   public static String s_lastPurchase_purchaseData;
   public static String s_lastPurchase_signedData;
}
