package rastreamento.softsite.com.br.ssrastreamento.entity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;

/**
 * The credentials are process-wide static fields with no synchronization. The plain pair and the
 * Sinc pair are set independently.
 */
public class UserCredentials {

    public static String empresa = null;
    public static String usuario = null;

    public static String empresaSinc = null;
    public static String usuarioSinc = null;

    /**
     * Returns null when no identifier is found or a SecurityException is thrown. From Android Q
     * onward, it returns ANDROID_ID in place of a device IMEI.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            } else  if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                imei = phoneManager.getDeviceId();

            } else {
                Class<?> telephonyClass = phoneManager.getClass();
                //Através de reflexão vamos encontrar todos os elementos da classe TelephonyManager sem herança.
                Method[] methods = telephonyClass.getDeclaredMethods();

                // Every call that doesn't throw counts toward this limit, even one that returns
                // null or two different values. A call that throws does not count.
                int invocacoesRestantes = 2; // No máximo 2 invocações bem-sucedidas são consultadas.

                // getDeclaredMethods has no guaranteed order, so which overload is tried first can
                // vary between devices.
                for (int i = methods.length - 1; i >= 0; i--) {
                    Method method = methods[i];
                    String methodString = method.toString();
                    // This matches any method whose name starts with getDeviceId and that takes a
                    // single int parameter.
                    if(method.getName().startsWith("getDeviceId") && methodString.endsWith("(int)")){
                        try {
                            // Both calls ask for index 0, and the value is kept only if both reads
                            // agree. A later matching method overwrites an earlier match.
                            final String imeiAux1 = (String) method.invoke(phoneManager, 0);
                            final String imeiAux2 = (String) method.invoke(phoneManager, 0);

                            //Caso o imei não seja nulo e o valor invocado continue o mesmo mantemos
                            if (imeiAux1 != null && imeiAux1.equals(imeiAux2)) imei = imeiAux1;
                            //Após 2 invocações bem-sucedidas encerramos o loop
                            invocacoesRestantes--;
                            if(invocacoesRestantes == 0) break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The loop can end with no match, or with matches that were null or inconsistent.
                if (imei == null) {
                    //Ok, plano B usando os métodos da API.
                    final String imeiAux1 = phoneManager.getDeviceId();
                    final String imeiAux2 = phoneManager.getDeviceId();
                    //Caso o imei não seja nulo e o valor invocado continue o mesmo mantemos
                    if (imeiAux1 != null && imeiAux1.equals(imeiAux2)) imei = imeiAux1;
                }
            }

        }catch (SecurityException e){
            // Usuário não deu permissão!
        }

        return imei;
    }
}
