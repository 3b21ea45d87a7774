package jp.selvedex.avsoft.android.controlapp.memory.XML;

/**
 * デバイス情報(BaseHTML)
 * @retval なし
 */
public class BaseHtmlInfo {
    /**
     * BaseHTMLバージョン
     * @retval なし
     */
    public int version = -1;

    /**
     * BaseHTMLフォルダ名
     * @retval なし
     */
    public String name = null;

    /**
     * BaseHTMLファイルパス
     * @retval なし
     */
    public String path = null;

    /**
     * デバイス情報(BaseHTML)のコンストラクタ
     * @retval なし
     */
    public BaseHtmlInfo()
    {
    }

    /** コピー
     * @retval [このオブジェクト]
     */
    public final BaseHtmlInfo copy()
    {
        // A null name or path stays null in the copy. The version is copied as is, including its
        // default of -1.
        BaseHtmlInfo result;

        result = new BaseHtmlInfo();

        result.version = this.version;
        if ( this.name != null )
        {
            result.name = new String(this.name);
        }
        if ( this.path != null )
        {
            result.path = new String(this.path);
        }

        return(result);
    }
}
