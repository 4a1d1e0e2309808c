package br.com.miverio.app54on;

/**
 * Process-wide holder of one String, used to pass a value back to the screen that opened another
 * (facebook_saibamais sets "Desconectado", AdmMeta reads it and clears it on resume).
 */
public class DataHolder {
    /**
     * Created once with the class. The value lasts only as long as the process does.
     */
    private static final DataHolder instance = new DataHolder();

    /**
     * null until some screen sets it.
     */
    private String data;

    public static DataHolder getInstance() {
        return instance;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
