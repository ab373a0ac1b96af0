/*
 * Runs as a platform-scheduled job that refreshes the tracking setup and then checks the company.
 * It loads seller data when the sync credentials are missing. It fetches configuration when the
 * stored sync flag is absent, or is "N" while a company and user are known. It then fills any null
 * company or user from the local configuration store before calling checarEmpresaAcao. All of this
 * reads and writes the static UserCredentials fields, so the steps depend on their order.
 */
package rastreamento.softsite.com.br.ssrastreamento.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import rastreamento.softsite.com.br.ssrastreamento.dao.ConfiguracaoDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.util.ConfigUtil;

public class ConfiguracaoJobService extends JobService {
    private static final String TAG = ConfiguracaoJobService.class.toString();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Estamos no onStartJob");
        if (UserCredentials.empresaSinc == null || UserCredentials.usuarioSinc == null) {
            ConfigUtil.buscarVendedorAcao(this.getApplicationContext());
        }

        final ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(getApplicationContext());
        String appSincronizado = configuracaoDAO.buscarConfiguracao(Configuracao.APP_SINCRONIZADO);
        // With no stored flag, configuration is always fetched; with "N", it is fetched only if
        // both empresa and usuario are already set; with any other value it is skipped.
        if (appSincronizado == null || ("N".equals(appSincronizado) && (UserCredentials.empresa != null && UserCredentials.usuario != null))) {
            ConfigUtil.buscarConfiguracaoAcao(this.getApplicationContext());
        }
        // The fallback runs after the fetch, so values the fetch placed in UserCredentials are
        // kept rather than replaced by stored ones.
        if (UserCredentials.empresa == null) {
            UserCredentials.empresa = configuracaoDAO.buscarConfiguracao(Configuracao.EMPRESA);
        }
        if (UserCredentials.usuario == null) {
            UserCredentials.usuario = configuracaoDAO.buscarConfiguracao(Configuracao.USUARIO);
        }

        ConfigUtil.checarEmpresaAcao(UserCredentials.empresa, UserCredentials.usuario, this.getApplicationContext(), false);
        // Returning false tells the system the work ended on this thread, so no later jobFinished
        // call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
