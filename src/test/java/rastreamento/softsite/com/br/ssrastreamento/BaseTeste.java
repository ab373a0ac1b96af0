package rastreamento.softsite.com.br.ssrastreamento;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rastreamento.softsite.com.br.ssrastreamento.business.DbGateway;
import rastreamento.softsite.com.br.ssrastreamento.business.SyncServer;
import rastreamento.softsite.com.br.ssrastreamento.dao.ConfiguracaoDAO;
import rastreamento.softsite.com.br.ssrastreamento.dao.GPSStatusDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;

/**
 * What the tests share: the app's and the libraries' process-wide state reset between tests (it
 * outlives a test in Robolectric's sandbox), a server on 127.0.0.1, and waiting for background
 * work while the main looper runs.
 */
public abstract class BaseTeste {

    protected Application app;
    protected ConfiguracaoDAO configuracaoDAO;
    protected MockWebServer servidor = new MockWebServer();
    protected final List<RecordedRequest> recebidas = Collections.synchronizedList(new ArrayList<RecordedRequest>());

    @Before
    public void reiniciarEstado() throws Exception {
        definir(DbGateway.class, "gateway", null);
        definir(SyncServer.class, "requestQueue", null);
        definir(GPSStatusDAO.class, "lastStatus", "");
        definir(GPSStatusDAO.class, "lastStatusDate", new Date());
        definir(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDefaultInstance", null);
        definir(Class.forName("androidx.work.impl.WorkManagerImpl"), "sDelegatedInstance", null);
        definir(Class.forName("androidx.work.impl.constraints.trackers.Trackers"), "sInstance", null);
        definir(Class.forName("androidx.startup.AppInitializer"), "sInstance", null);
        UserCredentials.empresa = null;
        UserCredentials.usuario = null;
        UserCredentials.empresaSinc = null;
        UserCredentials.usuarioSinc = null;
        app = RuntimeEnvironment.getApplication();
        // Android starts WorkManager through this provider as the app starts.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "rastreamento.softsite.com.br.ssrastreamento.androidx-startup");
        configuracaoDAO = new ConfiguracaoDAO(app);
    }

    @After
    public void fecharServidor() throws Exception {
        servidor.shutdown();
    }

    private static void definir(Class<?> classe, String campo, Object valor) throws Exception {
        Field field = classe.getDeclaredField(campo);
        field.setAccessible(true);
        field.set(null, valor);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condicao nao atingida");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the server on 127.0.0.1; it records each request and answers it with resposta. Gives
     * the server's base address, as typed in "Servidor" or stored as GPS_BASE_URL.
     */
    protected String servir(final Function<RecordedRequest, MockResponse> resposta) throws Exception {
        servidor.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                recebidas.add(request);
                return resposta.apply(request);
            }
        });
        servidor.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + servidor.getPort() + "/gsservices";
    }
}
