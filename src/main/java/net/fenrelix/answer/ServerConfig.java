/*
 * Resolves the server base URLs and the app id for the package the app runs as, by matching the
 * context's package name against built-in tables. The constructor captures the package name and
 * fills appConfigs, and getCurrentAppItem scans that list. releaseUrl and getAppId each try the
 * list first, then a chain of hard-coded package checks, and finally return a shared default.
 * preUrl and testUrl ignore the package and return fixed hosts. Every comparison uses the whole
 * package name, ignoring case, so net.fenrelix.ahzdmx never matches the entry for
 * net.fenrelix.ahzdmx2.
 */
package net.fenrelix.answer;

import android.content.Context;

import com.tg.net.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServerInfo so callers can ask for per-environment base URLs. Every per-package answer
 * depends on the package name captured at construction.
 */
public class ServerConfig implements ServerInfo {
    Context mContext;
    /**
     * Set once in the constructor and never refreshed. Every lookup in this class compares against
     * it.
     */
    String mPackageName;
    /**
     * An ordered table of known packages. Order matters because lookups take the first match.
     */
    List<AppItem> appConfigs = new ArrayList<>();

    /**
     * The package name is read before initAppConfigs runs, so the table is complete before any
     * lookup can be called on the new instance.
     */
    public ServerConfig(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();

        initAppConfigs();
    }


    /**
     * An inner, non-static record of one package's app id and release domain. Its fields are set
     * only in its constructor and are read directly by the lookup methods.
     */
    class AppItem {
        String packageName;
        String appId;
        String appDomain;

        AppItem(String name, String id, String domain) {
            packageName = name;
            appId = id;
            appDomain = domain;
        }
    }

    /**
     * Appends and never clears. A second call would add a duplicate of every entry, and lookups
     * would ignore the duplicates because the first match wins. Each entry pairs a package name
     * with the app id returned by getAppId and the domain returned by releaseUrl.
     */
    public void initAppConfigs() {
        appConfigs.add(new AppItem("net.fenrelix.acydrx", "acydrx000008328", "https://api-acydrx-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.awwnd", "awwnd0000008333", "https://api-awwnd-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.abwcgw", "abwcgw000008329", "https://api-abwcgw-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.atjdmg", "atjdmg000008330", "https://api-atjdmg-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtdb3", "adtdb3000008334", "https://api-adtdb3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acgdmx", "acgdmx000008331", "https://api-acgdmx-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtdmg2", "adtdmg200008332", "https://api-adtdmg2-mm.apphost.example"));

        // Blank lines only group entries visually. The list is one flat sequence, searched from
        // the top.
        appConfigs.add(new AppItem("net.fenrelix.acydtz", "acydtz000008336", "https://api-acydtz-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.abwdtw3", "abwdtw300008335", "https://api-abwdtw3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.ahzdyj3", "ahzdyj300008337", "https://api-ahzdyj3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.ahycgw", "ahycgw000008338", "https://api-ahycgw-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adlm2", "adlm20000008339", "https://api-adlm2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtxzy3", "adtxzy300008340", "https://api-adtxzy3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acjdcm", "acjdcm000008341", "https://api-acjdcm-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.akxdtw3", "akxdtw300008344", "https://api-akxdtw3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.atxqhd2", "atxqhd200008343", "https://api-atxqhd2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.ayqldt3", "ayqldt300008345", "https://api-ayqldt3-mm.apphost.example"));

        appConfigs.add(new AppItem("net.fenrelix.acyqmx3", "acyqmx300008346", "https://api-acyqmx3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtqmx3", "adtqmx300008347", "https://api-adtqmx3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.ahzhjw3", "ahzhjw300008348", "https://api-ahzhjw3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.awdttn3", "awdttn300008350", "https://api-awdttn3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acydmx2", "acydmx200008351", "https://api-acydmx2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acgqmx3", "acgqmx300008354", "https://api-acgqmx3-mm.apphost.example"));

        appConfigs.add(new AppItem("net.fenrelix.ahzqmx3", "ahzqmx300008352", "https://api-ahzqmx3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.awtcm3", "awtcm3000008355", "https://api-awtcm3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.attccy2", "attccy200008353", "https://api-attccy2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acgdyj3", "acgdyj300008356", "https://api-acgdyj3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.afkdcy2", "afkdcy200008357", "https://api-afkdcy2-mm.apphost.example"));

        appConfigs.add(new AppItem("net.fenrelix.awsdtw2", "awsdtw200008358", "https://api-awsdtw2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.afkdhz3", "afkdhz300008359", "https://api-afkdhz3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtdrx2", "adtdrx200008360", "https://api-adtdrx2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtdmg3", "adtdmg300008364", "https://api-adtdmg3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.afkdt3", "afkdt3000008363", "https://api-afkdt3-mm.apphost.example"));

        appConfigs.add(new AppItem("net.fenrelix.acjdcm2", "acjdcm200008370", "https://api-acjdcm2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acjdcm3", "acjdcm300008371", "https://api-acjdcm3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.ahzdmx2", "ahzdmx200008362", "https://api-ahzdmx2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtdtz2", "adtdtz200008372", "https://api-adtdtz2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtqmx4", "adtqmx400008373", "https://api-adtqmx4-mm.apphost.example"));


        appConfigs.add(new AppItem("net.fenrelix.ahzdmx3", "ahzdmx300008378", "https://api-ahzdmx3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtds3", "adtds3000008375", "https://api-adtds3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.abwdtw4", "abwdtw400008376", "https://api-abwdtw4-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.ahlccy3", "ahlccy300008377", "https://api-ahlccy3-mm.apphost.example"));
        // The permission constants in Manifest use this same package prefix. Under this package,
        // releaseUrl and getAppId are answered from this entry and never reach their fallback
        // chains.
        appConfigs.add(new AppItem("net.fenrelix.abwcgw3", "abwcgw300008380", "https://api-abwcgw3-mm.apphost.example"));

        appConfigs.add(new AppItem("net.fenrelix.adtdb4", "adtdb4000008374", "https://api-adtdb4-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acgdtz", "acgdtz000008381", "https://api-acgdtz-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.athdwj2", "athdwj200008383", "https://api-athdwj2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.acjdcm4", "acjdcm400008384", "https://api-acjdcm4-mm.apphost.example"));
        // A com.tg prefix is part of the key. These entries match only when the running package
        // carries that exact prefix, since the comparison never strips or rewrites any part of the
        // name.
        appConfigs.add(new AppItem("com.tg.atjdmg3", "atjdmg300008387", "https://api-atjdmg3-mm.apphost.example"));

        appConfigs.add(new AppItem("com.tg.acyds2", "acyds2000008361", "https://api-acyds2-mm.apphost.example"));
        appConfigs.add(new AppItem("com.tg.acgdmg2", "acgdmg200008390", "https://api-acgdmg2-mm.apphost.example"));
        appConfigs.add(new AppItem("com.tg.acgdmg", "acgdmg300008423", "https://api-acgdmg3-mm.apphost.example"));
        appConfigs.add(new AppItem("com.tg.ayqlcg", "ayqcg0000008391", "https://api-ayqcg-mm.apphost.example"));
        appConfigs.add(new AppItem("com.tg.acjcgw2", "acjcgw200008365", "https://api-acjcgw2-mm.apphost.example"));

        appConfigs.add(new AppItem("net.fenrelix.adtdmx2", "adtdmx200008392", "https://api-adtdmx2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.adtdmg4", "adtdmg400008396", "https://api-adtdmg4-mm.apphost.example"));
        appConfigs.add(new AppItem("com.tg.afkdcy3", "afkdcy300008400", "https://api-afkdcy3-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.dkxybh2", "dkxybh200008425", "https://api-dkxybh2-mm.apphost.example"));
        appConfigs.add(new AppItem("net.fenrelix.dkxybh3", "dkxybh300008426", "https://api-dkxybh3-mm.apphost.example"));


    }

    /**
     * A linear scan that returns the first entry whose name equals mPackageName, ignoring case, or
     * null when none does. For example, net.fenrelix.answer is not in the table, so it yields null
     * and callers fall through to their explicit checks.
     */
    public AppItem getCurrentAppItem() {
        AppItem appItem = null;
        for (int i = 0; i < appConfigs.size(); i++) {
            AppItem item = appConfigs.get(i);
            // equalsIgnoreCase returns false for a null argument instead of throwing. A null
            // package name therefore makes every comparison fail, and the method returns null.
            if (item.packageName.equalsIgnoreCase(mPackageName)) {
                appItem = item;
                // Breaking here lets an earlier entry win over any later entry with the same name.
                break;
            }
        }

        // A null result means the package is not in the table. Both releaseUrl and getAppId handle
        // it by falling back to their explicit checks.
        return appItem;
    }


    @Override
    public String preUrl() {
        return "http://dev-mm-px.devhost.example";
    }

    @Override
    public String testUrl() {
        return "https://qa-api-mm.devhost.example";
    }

    @Override
    public String releaseUrl() {
        AppItem appItem = getCurrentAppItem();
        if (appItem != null) {
            return appItem.appDomain;
        }

        // These checks run only for packages missing from appConfigs. A package listed both there
        // and here always takes the table's domain.
        if ("net.fenrelix.answer".equalsIgnoreCase(mPackageName)) {
            return "https://api-ans-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.answerking".equalsIgnoreCase(mPackageName)) {
            return "https://api-ask-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.answerstar".equalsIgnoreCase(mPackageName)) {
            return "https://api-aas-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.answertg".equalsIgnoreCase(mPackageName)) {
            return "https://api-atg-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.adtxzy".equalsIgnoreCase(mPackageName)) {
            return "https://api-azy-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.bwdtw".equalsIgnoreCase(mPackageName)) {
            return "https://api-abw-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.awtcm".equalsIgnoreCase(mPackageName)) {
            return "https://api-awtcm-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.acgqmx".equalsIgnoreCase(mPackageName)) {
            return "https://api-acgqmx-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.afkdt".equalsIgnoreCase(mPackageName)) {
            return "https://api-afkdt-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.ahzdyj".equalsIgnoreCase(mPackageName)) {
            return "https://api-ahzdyj-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.acyqmx".equalsIgnoreCase(mPackageName)) {
            return "https://api-acyqmx-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.afkdhz".equalsIgnoreCase(mPackageName)) {
            return "https://api-afkdhz-mm.apphost.example"; // 正式环境
        }

        // net.fenrelix.awcgtn maps to the same domain as net.fenrelix.answer and the final
        // default, so its result is what the fall-through would give anyway.
        if ("net.fenrelix.awcgtn".equalsIgnoreCase(mPackageName)) {
            return "https://api-ans-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.ahzqmx".equalsIgnoreCase(mPackageName)) {
            return "https://api-ahzqmx-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.awdttn".equalsIgnoreCase(mPackageName)) {
            return "https://api-awdttn-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.acgdyj".equalsIgnoreCase(mPackageName)) {
            return "https://api-acgdyj-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.ahzhjw".equalsIgnoreCase(mPackageName)) {
            return "https://api-ahzhjw-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.ahlccy".equalsIgnoreCase(mPackageName)) {
            return "https://api-ahlccy-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.adtds".equalsIgnoreCase(mPackageName)) {
            return "https://api-adtds-mm.apphost.example"; // 正式环境
        }

        // Like awcgtn, this package and acjcgw below resolve to the default domain. getAppId also
        // gives all three the default id.
        if ("net.fenrelix.awscgw".equalsIgnoreCase(mPackageName)) {
            return "https://api-ans-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.acjcgw".equalsIgnoreCase(mPackageName)) {
            return "https://api-ans-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.adtdb".equalsIgnoreCase(mPackageName)) {
            return "https://api-adtdb-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.abwdtw".equalsIgnoreCase(mPackageName)) {
            return "https://api-abwdtw-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.adtxzy2".equalsIgnoreCase(mPackageName)) {
            return "https://api-adtxzy-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.yqldt2".equalsIgnoreCase(mPackageName)) {
            return "https://api-ayqldt-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.akxdtw2".equalsIgnoreCase(mPackageName)) {
            return "https://api-akxdtw-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.adtqmx2".equalsIgnoreCase(mPackageName)) {
            return "https://api-adtqmx-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.adtdmg".equalsIgnoreCase(mPackageName)) {
            return "https://api-adtdmg-mm.apphost.example"; // 正式环境
        }

        if ("net.fenrelix.ahzdmx".equalsIgnoreCase(mPackageName)) {
            return "https://api-ahzdmx-mm.apphost.example"; // 正式环境
        }

        // Every package not matched above silently gets this domain. An unknown name is never
        // reported as an error.
        return "https://api-ans-mm.apphost.example"; // 正式环境
    }

    /**
     * Follows the same three tiers and the same set of explicit packages as releaseUrl, so a
     * package's id and domain come from the same tier. Adding a package to one chain without the
     * matching branch in the other would pair a specific id with the default domain, or the
     * reverse.
     */
    public String getAppId() {
        AppItem appItem = getCurrentAppItem();
        if (appItem != null) {
            // On a table hit, the id comes from the same AppItem whose appDomain releaseUrl
            // returns.
            return appItem.appId;
        }

        // These checks are reached only when appConfigs has no entry for the package, and each
        // branch has a twin in releaseUrl.
        if ("net.fenrelix.answer".equalsIgnoreCase(mPackageName)) {
            return "ans202100008268";
        }

        if ("net.fenrelix.answerking".equalsIgnoreCase(mPackageName)) {
            return "ask202100008269";
        }

        if ("net.fenrelix.answerstar".equalsIgnoreCase(mPackageName)) {
            return "aas202100008266";
        }

        if ("net.fenrelix.answertg".equalsIgnoreCase(mPackageName)) {
            return "atg202100008267";
        }

        if ("net.fenrelix.adtxzy".equalsIgnoreCase(mPackageName)) {
            return "azy202100008261";
        }

        if ("net.fenrelix.bwdtw".equalsIgnoreCase(mPackageName)) {
            return "abw202100008262";
        }

        if ("net.fenrelix.awtcm".equalsIgnoreCase(mPackageName)) {
            return "awtcm2100008273";
        }

        if ("net.fenrelix.acgqmx".equalsIgnoreCase(mPackageName)) {
            return "acgqmx100008274";
        }

        if ("net.fenrelix.afkdt".equalsIgnoreCase(mPackageName)) {
            return "afkdt2100008272";
        }

        if ("net.fenrelix.ahzdyj".equalsIgnoreCase(mPackageName)) {
            return "ahzdyj100008275";
        }

        if ("net.fenrelix.acyqmx".equalsIgnoreCase(mPackageName)) {
            return "acyqmx100008271";
        }

        if ("net.fenrelix.afkdhz".equalsIgnoreCase(mPackageName)) {
            return "afkdhz100008276";
        }



        // Shares its id with the default, net.fenrelix.answer, just as it shares the default domain
        // in releaseUrl.
        if ("net.fenrelix.awcgtn".equalsIgnoreCase(mPackageName)) {
            return "ans202100008268";
        }

        if ("net.fenrelix.ahzqmx".equalsIgnoreCase(mPackageName)) {
            return "ahzqmx100008281";
        }

        if ("net.fenrelix.awdttn".equalsIgnoreCase(mPackageName)) {
            return "awdttn100008279";
        }

        if ("net.fenrelix.acgdyj".equalsIgnoreCase(mPackageName)) {
            return "acgdyj100008280";
        }

        if ("net.fenrelix.ahzhjw".equalsIgnoreCase(mPackageName)) {
            return "ahzhjw100008284";
        }

        if ("net.fenrelix.ahlccy".equalsIgnoreCase(mPackageName)) {
            return "ahlccy100008282";
        }

        if ("net.fenrelix.adtds".equalsIgnoreCase(mPackageName)) {
            return "adtds2100008283";
        }

        // This package and acjcgw in the next branch also return the default id, matching the
        // default domain they get in releaseUrl.
        if ("net.fenrelix.awscgw".equalsIgnoreCase(mPackageName)) {
            return "ans202100008268";
        }

        if ("net.fenrelix.acjcgw".equalsIgnoreCase(mPackageName)) {
            return "ans202100008268";
        }

        if ("net.fenrelix.adtdb".equalsIgnoreCase(mPackageName)) {
            return "adtdb2100008278";
        }

        if ("net.fenrelix.abwdtw".equalsIgnoreCase(mPackageName)) {
            return "abwdtw100008285";
        }

        if ("net.fenrelix.adtxzy2".equalsIgnoreCase(mPackageName)) {
            return "adtxzy100008286";
        }

        if ("net.fenrelix.yqldt2".equalsIgnoreCase(mPackageName)) {
            return "ayqldt100008287";
        }

        if ("net.fenrelix.akxdtw2".equalsIgnoreCase(mPackageName)) {
            return "akxdtw100008288";
        }

        if ("net.fenrelix.adtqmx2".equalsIgnoreCase(mPackageName)) {
            return "adtqmx100008289";
        }

        if ("net.fenrelix.adtdmg".equalsIgnoreCase(mPackageName)) {
            return "adtdmg100008290";
        }

        if ("net.fenrelix.ahzdmx".equalsIgnoreCase(mPackageName)) {
            return "ahzdmx100008291";
        }

        // The default id equals the one for net.fenrelix.answer, pairing with the default domain in
        // releaseUrl.
        return "ans202100008268";
    }

    /**
     * Returns the same constant for every package. Unlike the URL and id lookups, it never reads
     * mPackageName.
     */
    public String getAppName() {
        return "answerking";
    }

}
