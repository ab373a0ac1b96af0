package rastreamento.softsite.com.br.ssrastreamento;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its Android host (README): does what Android does at
 * launch, opens the manifest's launcher activity, prints the screen and saves it as
 * target/tela.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        Robolectric.setupContentProvider(InitializationProvider.class,
                "rastreamento.softsite.com.br.ssrastreamento.androidx-startup");
        shadowOf(app).grantPermissions(packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent launcher = packageManager.getLaunchIntentForPackage(app.getPackageName());
        Activity tela = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View raiz = tela.getWindow().getDecorView();
        imprimir(raiz, "");
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream png = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Tela salva em target/tela.png");
    }

    private static void imprimir(View view, String recuo) {
        String linha = recuo + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            linha += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            linha += " \"" + textView.getText() + "\" (" + textView.getHint() + ")";
        }
        System.out.println(linha);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i), recuo + "  ");
            }
        }
    }
}
