/*
 * Holds one setting row: an identifier, a label, a value and whether it may be edited, plus the
 * EditText view bound to it when shown. Only id and editText can change after construction.
 */
package rastreamento.softsite.com.br.ssrastreamento.util;

import android.widget.EditText;

public class Config {

    private String id;
    private String descricao;
    private String valor;
    private boolean habilitado;
    /**
     * Remains null until setEditText binds a view.
     */
    private EditText editText;

    public Config(String id, String descricao, String valor, boolean habilitado) {
        this.id = id;
        this.descricao = descricao;
        this.valor = valor;
        this.habilitado = habilitado;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHabilitado() {return habilitado; }

    public String getValor() {
        return valor;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
