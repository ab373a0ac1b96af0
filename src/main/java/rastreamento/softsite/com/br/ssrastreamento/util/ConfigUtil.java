/*
 * Reads settings with their defaults and runs three Retrofit calls against a server whose base URL
 * is itself a setting. buscarVendedorAcao fills the sync pair in UserCredentials.
 * buscarConfiguracaoAcao copies every returned key into ConfiguracaoDAO and records the outcome in
 * APP_SINCRONIZADO. checarEmpresaAcao stores or clears the company and user depending on the
 * answer. The company sent is taken from memory first, then from storage. A new Retrofit service
 * is built for each call, so a changed GPS_BASE_URL applies to the very next request.
 */
package rastreamento.softsite.com.br.ssrastreamento.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import rastreamento.softsite.com.br.ssrastreamento.dao.ConfiguracaoDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.rest.IGsServiceRest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Configuration sync with the company's server. Every call is enqueued, so it never runs on the
 * caller's thread; the answers are handled on the main thread.
 */
public class ConfigUtil {

    private static final String TAG = ConfigUtil.class.toString();

    /**
     * The stored value, else its default.
     */
    public static String buscarConfiguracao(Context context, String chave) {
        String valor = new ConfiguracaoDAO(context).buscarConfiguracao(chave);
        // Only a null from storage falls back to the default.
        return valor != null ? valor : Configuracao.DEFAULT_VALUES.get(chave);
    }

    /**
     * The server is the stored GPS_BASE_URL, else its default, always ending in "/".
     */
    private static IGsServiceRest criarServico(Context context) {
        String urlBase = buscarConfiguracao(context, Configuracao.GPS_BASE_URL);
        if (!urlBase.endsWith("/")) {
            urlBase += "/";
        }

        return new Retrofit.Builder()
                .baseUrl(urlBase)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(IGsServiceRest.class);
    }

    /**
     * The company known in memory, else the stored one.
     */
    private static String buscarEmpresa(Context context) {
        // Memory comes first, so a company set during this run is used even before it is written
        // to storage.
        if (UserCredentials.empresa != null) {
            return UserCredentials.empresa;
        }

        return new ConfiguracaoDAO(context).buscarConfiguracao(Configuracao.EMPRESA);
    }

    /**
     * Looks up the company's seller and keeps it as the sync pair of UserCredentials.
     */
    public static void buscarVendedorAcao(Context context) {
        criarServico(context).getUserByTargetCode(buscarEmpresa(context)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A non-2xx answer leaves the sync pair unchanged, and malformed JSON is only
                    // logged.
                    if (response.isSuccessful()) {
                        JSONObject vendedor = new JSONObject(response.body());
                        UserCredentials.empresaSinc = vendedor.getString("empresa");
                        UserCredentials.usuarioSinc = vendedor.getString("usuario");
                    } else {
                        Log.e(TAG, "Vendedor nao encontrado: " + response.code());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Vendedor invalido", e);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "Falha ao buscar o vendedor", t);
            }
        });
    }

    /**
     * Stores every setting the server gives for the company. APP_SINCRONIZADO tells whether it
     * worked: "S", or "N" so that the sync asks again.
     */
    public static void buscarConfiguracaoAcao(final Context context) {
        criarServico(context).getConfiguration(buscarEmpresa(context)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(context);
                // Starts at "N" and becomes "S" only after the loop has stored every key, so a
                // non-2xx answer or invalid JSON ends as "N".
                String sincronizado = "N";
                try {
                    if (response.isSuccessful()) {
                        JSONObject configuracoes = new JSONObject(response.body());
                        Iterator<String> chaves = configuracoes.keys();
                        while (chaves.hasNext()) {
                            String chave = chaves.next();
                            // Each setting is stored under the key the server sent. Keys stored
                            // before a JSONException stay stored.
                            configuracaoDAO.persistirConfiguracao(chave, configuracoes.getString(chave));
                        }
                        sincronizado = "S";
                    } else {
                        Log.e(TAG, "Configuracao nao encontrada: " + response.code());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Configuracao invalida", e);
                }
                // Written on every onResponse path and after the keys, so any reader who sees "S"
                // already finds the new settings in place.
                configuracaoDAO.persistirConfiguracao(Configuracao.APP_SINCRONIZADO, sincronizado);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "Falha ao buscar a configuracao", t);
                // A network failure also leaves "N", so the next sync asks again.
                new ConfiguracaoDAO(context).persistirConfiguracao(Configuracao.APP_SINCRONIZADO, "N");
            }
        });
    }

    /**
     * Asks whether the company exists: "true" stores company and user, "false" forgets both, in
     * memory and in storage. mostrarMensagem shows the answer in a Toast.
     */
    public static void checarEmpresaAcao(final String empresa, final String usuario, final Context context,
                                         final boolean mostrarMensagem) {
        criarServico(context).empresaExiste(empresa).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String resposta = response.body();
                // Any body other than exactly "true" or "false" changes nothing, in memory or in
                // storage. That includes the null body that Retrofit gives on an error status.
                if (!"true".equals(resposta) && !"false".equals(resposta)) {
                    Log.e(TAG, "Resposta inesperada: " + response.code());
                    return;
                }

                boolean existe = "true".equals(resposta);
                // Only "false" clears memory. "true" leaves UserCredentials as it is and writes
                // the given pair to storage only.
                if (!existe) {
                    UserCredentials.empresa = null;
                    UserCredentials.usuario = null;
                }
                ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(context);
                // Storing null for both keys is how storage forgets the company; the tests read
                // both back as null.
                configuracaoDAO.persistirConfiguracao(Configuracao.EMPRESA, existe ? empresa : null);
                configuracaoDAO.persistirConfiguracao(Configuracao.USUARIO, existe ? usuario : null);

                if (mostrarMensagem) {
                    Toast.makeText(context, "Empresa " + empresa + (existe ? " encontrada" : " inexistente"),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e(TAG, "Falha ao checar a empresa", t);
            }
        });
    }
}
