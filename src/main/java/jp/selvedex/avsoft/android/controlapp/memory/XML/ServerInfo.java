/*
 * Describes a server by its name and path, plus per-language display names. getLocalizedString
 * picks a display name, falling back to English.
 */
package jp.selvedex.avsoft.android.controlapp.memory.XML;

import java.util.ArrayList;
import java.util.Map;

/**
 * サーバー情報
 * @retval なし
 */
public class ServerInfo {
    /**
     * サーバ名
     * @retval なし
     */
    public String serverName = null;

    /**
     * 言語毎の名前
     * @retval なし
     */
    public ArrayList multiLanguageStrings = new ArrayList();

    /**
     * サーバーパス
     * @retval なし
     */
    public String serverPath = null;

    /**
     * サーバー情報のコンストラクタ
     * @retval なし
     */
    public ServerInfo() {
    }

    /**
     * 言語ごとの名前取得
     * @param [in] langName
     * @retval 言語ごとの名前
     */
    public final String getLocalizedString(String langName)
    {
        int i;
        String name = null;
        String engName = null;

        // Entries are Maps with "Language" and "String" keys. A case-insensitive match on langName
        // wins at once; otherwise the last English entry seen is returned, or null when there is
        // none.
        for (i = 0; i < this.multiLanguageStrings.size(); i++)
        {
            Map data = (Map)this.multiLanguageStrings.get(i);
            String language = (String)data.get("Language");

            if (language == null)
            {
                continue;
            }

            if (language.equalsIgnoreCase(langName))
            {
                name = (String)data.get("String");
                break;
            }

            if (language.equalsIgnoreCase("English"))
            {
                engName = (String)data.get("String");
            }
        }

        if ((name == null) && (engName != null))
        {
            name = engName;
        }
        return(name);
    }
}
