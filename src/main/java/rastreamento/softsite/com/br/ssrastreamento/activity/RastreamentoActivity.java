/*
 * Shows the tracking status screen, starts the location service and schedules configuration sync.
 * onCreate binds the views, wires the refresh and send buttons, fills the fields from the
 * database, subscribes to coordinate broadcasts, then asks for location permission and schedules
 * background work. The send button reads unsent rows from CoordenadaDAO and posts each one through
 * SyncServer, deleting a row only after the server answers. The editable fields and the settings
 * table share state through persistirConfiguracao: a typed value is saved, and an empty field is
 * filled from storage.
 */
package rastreamento.softsite.com.br.ssrastreamento.activity;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rastreamento.softsite.com.br.ssrastreamento.R;
import rastreamento.softsite.com.br.ssrastreamento.business.ResponsePostListener;
import rastreamento.softsite.com.br.ssrastreamento.business.SyncServer;
import rastreamento.softsite.com.br.ssrastreamento.dao.ConfiguracaoDAO;
import rastreamento.softsite.com.br.ssrastreamento.dao.CoordenadaDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.Coordenada;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.service.ConfiguracaoJobService;
import rastreamento.softsite.com.br.ssrastreamento.service.RastreamentoGoogleApiClientService;
import rastreamento.softsite.com.br.ssrastreamento.worker.ConfiguracaoWorker;

public class RastreamentoActivity extends AppCompatActivity {

    /**
     * Class.toString() puts "class " before the name, so the log tags carry that prefix.
     */
    private String TAG = RastreamentoActivity.class.toString();

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * permission request.
     */
    private static final int REQUEST_LOCALIZACAO = 1;
    // Above the ids that WorkManager gives its own JobScheduler jobs, counted from 0.
    private static final int JOB_CONFIGURACAO = 1001;

    private EditText edtServidor;

    private TextView txtViewQtdeCoordenada;
    private TextView txtValorEmpresa;
    private TextView txtValorVendedor;
    private TextView txtViewValorUltimoSincronismo;
    private TextView txtValorIMEI;
    private TextView tvLatitudeValue;
    private TextView tvLongitudeValue;
    private TextView edtHorarioInicial;
    private TextView edtHorarioFinal;
    private TextView edtDistancia;
    private TextView edtTempoGPS;

    private Button btnAtualizar;
    private Button btnEnviar;

    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receptorCoordenadas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rastreamento);

        this.edtServidor = findViewById(R.id.edtServidor);
        this.txtViewQtdeCoordenada = findViewById(R.id.txtViewValorQuantidadeBanco);
        this.txtViewValorUltimoSincronismo = findViewById(R.id.txtViewValorUltimoSincronismo);
        this.txtValorVendedor = findViewById(R.id.txtValorVendedor);
        this.txtValorEmpresa = findViewById(R.id.txtValorEmpresa);
        this.txtValorIMEI = findViewById(R.id.txtValorIMEI);
        this.tvLatitudeValue = findViewById(R.id.tvLatitudeValue);
        this.tvLongitudeValue = findViewById(R.id.tvLongitudeValue);

        this.edtHorarioInicial = findViewById(R.id.edtHorarioInicial);
        this.edtHorarioFinal = findViewById(R.id.edtHorarioFinal);
        this.edtDistancia = findViewById(R.id.edtDistancia);
        this.edtTempoGPS = findViewById(R.id.edtTempoGPS);

        this.btnAtualizar = findViewById(R.id.buttonAtualizar);

        // Refresh reruns inicializarCampos, which saves any field the user has typed and reloads
        // the others from the settings table.
        this.btnAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inicializarCampos();
            }
        });

        this.btnEnviar = findViewById(R.id.btnEnviar);

        this.btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The base URL falls back to Configuracao.DEFAULT_VALUES only when the lookup
                // returns null, so a stored empty string is used as it is.
                ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(RastreamentoActivity.this);
                String urlBaseDb = configuracaoDAO.buscarConfiguracao(Configuracao.GPS_BASE_URL);
                String urlBaseTMP = null;
                if(urlBaseDb == null) {
                    urlBaseTMP = Configuracao.DEFAULT_VALUES.get(Configuracao.GPS_BASE_URL);
                } else {
                    urlBaseTMP = urlBaseDb;
                }

                // Example: a stored base of B gives the endpoint B/gps/gpsCoord/.
                final String urlBase = String.format("%s/gps/gpsCoord/", urlBaseTMP);
                final CoordenadaDAO coordenadaDAO = new CoordenadaDAO(RastreamentoActivity.this);

                // Only rows whose sending flag is 0 come back, oldest capture first. Null is
                // returned only when the query yields no cursor, which is the case this check
                // covers.
                List<Coordenada> coordenadas = coordenadaDAO.buscarCoordenadas();
                if (coordenadas != null) {
                    for (final Coordenada c : coordenadas) {
                        // If either field is an empty string, both are replaced by the values in
                        // UserCredentials. A null field does not count as empty in this test.
                        if ("".equals(c.getEmpresa()) || "".equals(c.getCdUsuario())) {
                            c.setEmpresa(UserCredentials.empresa);
                            c.setCdUsuario(UserCredentials.usuario);
                        }

                        // A coordinate whose fields are still empty after the fill-in is skipped,
                        // not deleted, so it stays stored for a later send.
                        boolean enviar = !"".equals(c.getEmpresa()) && !"".equals(c.getCdUsuario());

                        if (enviar) {
                            // Each coordinate gets its own request, carrying a one-entry map with
                            // its company and its JSON body. The loop does not wait for answers,
                            // so responses can arrive in any order.
                            SyncServer.requestPost(RastreamentoActivity.this, urlBase,
                                    new HashMap<String, String>(1) {
                                        { put("empresa", c.getEmpresa()); }
                                    },
                                    c.getJSONObject(),
                                    new ResponsePostListener()
                                    {
                                        @Override
                                        public void onResponse(String response) {
                                            // The row is removed by id only inside the success
                                            // callback, so coordinates that never reach the server
                                            // stay in the table.
                                            Log.i(TAG, "Excluindo coordenada");
                                            coordenadaDAO.excluirCoordenada(c.getIdCoordenada());
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Failures are only logged. The row keeps its flag at
                                            // 0 and is picked up again the next time the button is
                                            // pressed.
                                            Log.e(TAG, error == null ? "Falha ao enviar coordenada" : error.toString());
                                        }
                                    });
                        }
                    }
                }

                // The timestamp is written as soon as the requests are handed off, before any of
                // them has answered, and it is also written when no coordinate was sent.
                configuracaoDAO.persistirConfiguracao(Configuracao.DT_ULTIMO_SINCRONIMO,
                        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
            }
        });

        // The fields are filled before the receiver is registered, so the placeholder coordinate
        // text is set first and any broadcast that arrives afterwards replaces it.
        inicializarCampos();

        // registra o broadcast para receber as coordenadas enviadas pelo servico de rastreamento
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.receptorCoordenadas = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String latitude = intent.getStringExtra("extra_latitude");
                        String longitude = intent.getStringExtra("extra_longitude");

                        // Both extras must be present; a broadcast missing either one leaves the
                        // shown coordinates unchanged.
                        if(latitude != null && longitude != null) {
                            tvLatitudeValue.setText(latitude);
                            tvLongitudeValue.setText(longitude);
                        }
                    }
                }
                , new IntentFilter(RastreamentoGoogleApiClientService.ACTION_LOCATION_BROADCAST));

        // Tracking starts once the location permission is granted, now or when the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            iniciarRastreamento();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCALIZACAO);
        }

        // Scheduling runs on every onCreate, whether or not the location permission has been
        // granted.
        agendarSincronismo();
    }

    @Override
    protected void onDestroy() {
        // This unregistration pairs with the registration in onCreate, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receptorCoordenadas);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. It belongs to ACCESS_FINE_LOCATION, the first
        // permission requested, so granting only coarse location does not start tracking.
        if (requestCode == REQUEST_LOCALIZACAO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            iniciarRastreamento();
        }
    }

    private void iniciarRastreamento() {
        // The service is started as a plain started service. Calling this while it already runs
        // delivers a new start command, not a second instance.
        startService(new Intent(this, RastreamentoGoogleApiClientService.class));
    }

    /**
     * Schedules the configuration sync with JobScheduler and with WorkManager, both needing a
     * network.
     */
    private void agendarSincronismo() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with a fixed id replaces any pending job that has the same id, so repeated
        // onCreate calls leave a single one-shot job.
        jobScheduler.schedule(new JobInfo.Builder(JOB_CONFIGURACAO,
                new ComponentName(this, ConfiguracaoJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());

        // KEEP leaves an existing periodic request untouched, so reopening the screen does not
        // restart its cycle. 15 minutes is the shortest period WorkManager allows.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(ConfiguracaoWorker.class.getName(),
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(ConfiguracaoWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
    }

    private void inicializarCampos() {
        CoordenadaDAO coordenadaDAO = new CoordenadaDAO(this);

        // The count covers every stored row, including rows flagged as being sent, so it can
        // exceed the number the send button would post.
        this.txtViewQtdeCoordenada.setText(String.valueOf(coordenadaDAO.getCoordenadasCount()));

        ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(this);
        // Example: if the server field holds text, that text is saved under GPS_BASE_URL and
        // shown; if the field is empty, the stored value is loaded instead.
        this.edtServidor.setText(persistirConfiguracao(Configuracao.GPS_BASE_URL, edtServidor.getText().toString()));
        // These three values are only displayed; nothing on this screen writes them back.
        this.txtViewValorUltimoSincronismo.setText(configuracaoDAO.buscarConfiguracao(Configuracao.DT_ULTIMO_SINCRONIMO));
        this.txtValorVendedor.setText(configuracaoDAO.buscarConfiguracao(Configuracao.USUARIO));
        this.txtValorEmpresa.setText(configuracaoDAO.buscarConfiguracao(Configuracao.EMPRESA));

        // The same save-or-load rule applies to the schedule, distance and timer fields, each
        // under its own key.
        this.edtHorarioInicial.setText(persistirConfiguracao(Configuracao.GPS_HOUR_START, edtHorarioInicial.getText().toString()));
        this.edtHorarioFinal.setText(persistirConfiguracao(Configuracao.GPS_HOUR_FINISH, edtHorarioFinal.getText().toString()));
        this.edtDistancia.setText(persistirConfiguracao(Configuracao.GPS_MIN_DISTANCE, edtDistancia.getText().toString()));
        this.edtTempoGPS.setText(persistirConfiguracao(Configuracao.GPS_TIMER_BATTERY, edtTempoGPS.getText().toString()));

        this.txtValorIMEI.setText(UserCredentials.getImei(this));

        // Each refresh resets the coordinates to the placeholder until the next location broadcast
        // arrives.
        tvLatitudeValue.setText("Sem Coordenada");
        tvLongitudeValue.setText("Sem Coordenada");
    }

    /**
     * Returns the value to show. Non-empty text is stored and returned unchanged; otherwise the
     * stored value is returned, which is null when the key has no row.
     */
    private String persistirConfiguracao(String chave, String valor) {
        ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO(this);

        if(valor != null && valor.length() > 0) {
            configuracaoDAO.persistirConfiguracao(chave, valor);
        } else {
            valor = configuracaoDAO.buscarConfiguracao(chave);
        }

        return valor;
    }
}
