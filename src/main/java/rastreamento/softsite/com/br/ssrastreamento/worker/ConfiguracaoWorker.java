/*
 * Does the same refresh as the platform job, as a WorkManager task. It first loads seller data if
 * the sync credentials are missing. Next it fetches configuration when the stored sync flag is
 * absent, or is "N" with a known company and user. Finally it fills a null company or user from
 * the local store and calls checarEmpresaAcao. The static UserCredentials fields act as state
 * shared across these steps.
 */
package rastreamento.softsite.com.br.ssrastreamento.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import rastreamento.softsite.com.br.ssrastreamento.dao.ConfiguracaoDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.util.ConfigUtil;

public class ConfiguracaoWorker extends Worker {
    private static final String TAG = ConfiguracaoWorker.class.toString();

    public ConfiguracaoWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Estamos no doWork");

        // Either sync field being null is enough to trigger the seller lookup.
        if (UserCredentials.empresaSinc == null || UserCredentials.usuarioSinc == null) {
            ConfigUtil.buscarVendedorAcao(this.getApplicationContext());
        }

        final ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(getApplicationContext());
        String appSincronizado = configuracaoDAO.buscarConfiguracao(Configuracao.APP_SINCRONIZADO);
        // For example, a flag of "N" with usuario still null skips the fetch; the stored user is
        // only loaded further down.
        if (appSincronizado == null || ("N".equals(appSincronizado) && (UserCredentials.empresa != null && UserCredentials.usuario != null))) {
            ConfigUtil.buscarConfiguracaoAcao(this.getApplicationContext());
        }
        if (UserCredentials.empresa == null) {
            UserCredentials.empresa = configuracaoDAO.buscarConfiguracao(Configuracao.EMPRESA);
        }
        if (UserCredentials.usuario == null) {
            UserCredentials.usuario = configuracaoDAO.buscarConfiguracao(Configuracao.USUARIO);
        }
        ConfigUtil.checarEmpresaAcao(UserCredentials.empresa, UserCredentials.usuario, this.getApplicationContext(), false);
        // Success is returned whatever the preceding calls did, so WorkManager never retries this
        // task because of them.
        return Result.success();
    }
}
