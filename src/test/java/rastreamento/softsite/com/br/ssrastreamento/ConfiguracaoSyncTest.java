/*
 * Robolectric tests of the configuration sync against a local MockWebServer whose address is
 * stored as GPS_BASE_URL. A sync can be started by ConfiguracaoJobService.onStartJob or by the
 * worker that RastreamentoActivity schedules. Either way it must reach three endpoints with the
 * company in the "empresa" header, store the returned settings, fill the sync pair and set
 * APP_SINCRONIZADO to "S". Other cases check that a failed configuration fetch leaves "N" and that
 * the next run retries, and that an unknown company clears the credentials in storage and in
 * memory.
 */
package rastreamento.softsite.com.br.ssrastreamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import rastreamento.softsite.com.br.ssrastreamento.activity.RastreamentoActivity;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.service.ConfiguracaoJobService;
import rastreamento.softsite.com.br.ssrastreamento.worker.ConfiguracaoWorker;

/** Jobs 5, 6 and 10: the configuration sync against the server. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoSyncTest extends BaseTeste {

    /**
     * The dispatcher reads these fields on each request, so changing one during a test changes the
     * server's next answer.
     */
    private int statusConfiguracao = 200;
    private String empresaExiste = "true";

    private void servirEmpresa() throws Exception {
        configuracaoDAO.persistirConfiguracao(Configuracao.GPS_BASE_URL, servir(request -> {
            String path = request.getPath();
            // Matched by suffix because each path also carries the /gsservices prefix of the base
            // address.
            if (path.endsWith("/gps/getUserByTargetCode/")) {
                return new MockResponse().setBody("{\"empresa\": \"acme\", \"usuario\": \"007\"}");
            } else if (path.endsWith("/gps/getConfiguration")) {
                return new MockResponse().setResponseCode(statusConfiguracao)
                        .setBody("{\"GPS_MIN_DISTANCE\": \"10\", \"GPS_HOUR_START\": \"07:00\"}");
            } else if (path.endsWith("/gps/empresaExiste/")) {
                return new MockResponse().setBody(empresaExiste);
            }
            // An unexpected path gets a 404, but it is still recorded and would spoil the count of
            // three that confirmarSincronizado waits for.
            return new MockResponse().setResponseCode(404);
        }));
    }

    private List<String> caminhos() {
        List<String> caminhos = new ArrayList<>();
        // The list is copied first because the server thread may add to the synchronized list
        // while this loop runs.
        for (RecordedRequest r : new ArrayList<>(recebidas)) {
            caminhos.add(r.getPath() + " " + r.getHeader("empresa"));
        }
        return caminhos;
    }

    private void confirmarSincronizado() throws Exception {
        // Waits for all three requests and not just the flag, since the calls finish in any order.
        // For the same reason the check below uses containsAll.
        esperar(() -> "S".equals(configuracaoDAO.buscarConfiguracao(Configuracao.APP_SINCRONIZADO))
                && UserCredentials.usuarioSinc != null && recebidas.size() == 3);
        assertTrue(caminhos().toString(), caminhos().containsAll(List.of(
                "/gsservices/gps/getUserByTargetCode/ acme",
                "/gsservices/gps/getConfiguration acme",
                "/gsservices/gps/empresaExiste/ acme")));
        assertEquals("10", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_MIN_DISTANCE));
        assertEquals("07:00", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_HOUR_START));
        assertEquals("acme", UserCredentials.empresaSinc);
        assertEquals("007", UserCredentials.usuarioSinc);
    }

    @Test
    public void jobServiceSincroniza() throws Exception {
        servirEmpresa();
        UserCredentials.empresa = "acme";

        // onStartJob is called directly with null parameters, with no scheduler involved.
        Robolectric.buildService(ConfiguracaoJobService.class).create().get().onStartJob(null);

        confirmarSincronizado();
        // EMPRESA is written only by the empresaExiste answer, which may arrive after the flag is
        // set, so it is waited for on its own.
        esperar(() -> "acme".equals(configuracaoDAO.buscarConfiguracao(Configuracao.EMPRESA)));
    }

    @Test
    public void workerAgendadoPelaTelaSincroniza() throws Exception {
        // The device's network is up and validated, as WorkManager's network constraint asks.
        ConnectivityManager rede = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(rede).setNetworkCapabilities(rede.getActiveNetwork(), capacidades);
        servirEmpresa();
        configuracaoDAO.persistirConfiguracao(Configuracao.EMPRESA, "acme");

        // The activity is set up twice to check that scheduling does not duplicate: one unique
        // work entry and one pending job are expected below.
        Robolectric.buildActivity(RastreamentoActivity.class).setup();
        Robolectric.buildActivity(RastreamentoActivity.class).setup();

        confirmarSincronizado();
        final List<WorkInfo> trabalhos = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(ConfiguracaoWorker.class.getName()).get();
        assertEquals(1, trabalhos.size());
        // Periodic work is enqueued again once it has run.
        esperar(() -> WorkManager.getInstance(app).getWorkInfoById(trabalhos.get(0).getId()).get()
                .getState() == WorkInfo.State.ENQUEUED);
        // Counts only the pending jobs whose service is ConfiguracaoJobService and ignores any
        // others that the scheduler holds.
        int jobs = 0;
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(ConfiguracaoJobService.class.getName())) {
                jobs++;
            }
        }
        assertEquals(1, jobs);
    }

    @Test
    public void falhaNaConfiguracaoFicaNEPedeDeNovo() throws Exception {
        servirEmpresa();
        // A 500 makes only the configuration call fail, so the flag becomes "N" while the other
        // two calls still succeed.
        statusConfiguracao = 500;
        UserCredentials.empresa = "acme";
        Robolectric.buildService(ConfiguracaoJobService.class).create().get().onStartJob(null);
        esperar(() -> "N".equals(configuracaoDAO.buscarConfiguracao(Configuracao.APP_SINCRONIZADO)));

        statusConfiguracao = 200;
        UserCredentials.usuario = "007";
        // A second start with a healthy server must turn the flag to "S", which shows that a
        // failed sync is tried again.
        Robolectric.buildService(ConfiguracaoJobService.class).create().get().onStartJob(null);
        esperar(() -> "S".equals(configuracaoDAO.buscarConfiguracao(Configuracao.APP_SINCRONIZADO)));
    }

    @Test
    public void empresaInexistenteApagaCredenciais() throws Exception {
        servirEmpresa();
        // With "false" from empresaExiste, the company and user stored just below must be cleared
        // in storage and in memory.
        empresaExiste = "false";
        configuracaoDAO.persistirConfiguracao(Configuracao.EMPRESA, "acme");
        configuracaoDAO.persistirConfiguracao(Configuracao.USUARIO, "007");
        configuracaoDAO.persistirConfiguracao(Configuracao.APP_SINCRONIZADO, "S");

        Robolectric.buildService(ConfiguracaoJobService.class).create().get().onStartJob(null);

        esperar(() -> configuracaoDAO.buscarConfiguracao(Configuracao.EMPRESA) == null);
        assertNull(configuracaoDAO.buscarConfiguracao(Configuracao.USUARIO));
        assertNull(UserCredentials.empresa);
        assertNull(UserCredentials.usuario);
    }
}
