/*
 * Holds a fixed lookup table from folder names to human-readable ad labels, and a static accessor
 * that reads it. The table is an anonymous ArrayMap subclass whose instance initializer calls put
 * for each pair, so every entry is present once class initialization finishes, before getAdName
 * can first run. Lookups are exact, case-sensitive string matches against whole keys, with no
 * prefix or substring matching. A name not in the table yields null rather than a default label.
 * Several keys map to the same label, so a label never identifies a single folder name.
 */
package com.gn.codebase.trashcleaner.junk;

import android.support.v4.util.ArrayMap;

/**
 * Only static members are declared, so callers use the class directly and never need an instance;
 * the table is shared by everyone who reads it.
 */
public class AdNameMap {
    // Maps an ad folder name to its display label
    public static final ArrayMap<String, String> adNames = new ArrayMap<String, String>() {
        {
            // Entries are applied top to bottom, and ArrayMap.put replaces the value when the key
            // is already present, so for any key written more than once only the label from the
            // last such put is kept and returned. Iterating adNames visits keys in ArrayMap's hash
            // order, not in the order written here.
            put("",                             "Beintoo AD");
            put("",                             "Youmi AD");
            put("",                             "ICloudZone AD");
            put("",                             "Sina Weibo AD");
            put("",                             "Wiyun AD");
            put("",                             "AdSage AD");
            put("",                             "JuZi AD");
            put("",                             "Yijifen AD");
            put("",                             "MobWIN AD");
            put("",                             "Skynet AD");
            put("",                             "Burstly AD");
            put("",                             "Vungle AD");
            put("",                             "Doodle Mobile AD");
            put("",                             "FT Games AD");
            // Labels may repeat across entries because the map is keyed on folder name alone;
            // distinct names can share one display label without affecting each other's lookups.
            put("",                             "MobWIN AD");
            put("",                             "Dianjin AD");
            put("",                             "Dianru AD");
            put("",                             "Umeng AD");
            put("",                             "Sogou AD");
            put("",                             "Adcenix AD");
            put("",                             "Admob AD");
            put("",                             "Mobappbox's AD");
            put("",                             "Mobappbox AD");
            put("",                             "MobWIN AD");
            put("",                             "Umeng AD");
            put("",                             "Iapppay AD");
            put("",                             "Chitu's ads");
            put("",                             "AdLayout AD");
            // The leading dot is part of the key and matches the hidden-folder form of the name
            // exactly, so a lookup for "GuoheAd" without the dot does not find this entry.
            put(".GuoheAd",                     "Guohe AD");
            put("",                             "WinAds AD");
            put("",                             "AdHub AD");
            put("",                             "Adwo AD");
            put("",                             "Umeng AD");
            put("",                             "Qumi AD");
            put("",                             "Recommended Icons AD");
            put("",                             "ADUU's ads");
            put("",                             "Doumob's ads");
            put("",                             "WQMobile's ads");
            put("",                             "MoMark's ads");
            put("",                             "Google's ads");
            // The label need not resemble its key: getAdName returns this text as stored, so the
            // folder ".mmsyscache" is reported under a network name rather than its own.
            put(".mmsyscache",                  "Millennialmedia's ads");
            put("",                             "ADC's ads");
            put("",                             "Tapjoy's ads");
            put("",                             "Burstly's ads");
            put("",                             "NiaoQi's ads");
            put("",                             "Panda's ads");
            put("",                             "Doodle Mobile's ads");
            put("",                             "Umeng's ads");
            put("",                             "Panda's ads");
            put("",                             "MOGO's ads");
            put("",                             "Unknown ads");
            put("",                             "Tapjoy's ads");
            put("",                             "Inappad AD");
            put("",                             "Advert  AD");
            // Paired with "__chartboost" further down; these are two distinct keys with the same
            // label, so either folder spelling resolves to "Chartboost AD".
            put(".chartboost",                  "Chartboost AD");
            put("",                             "Mobappbox AD");
            put("",                             "VGP AD");
            put("",                             "CP's ads");
            put("",                             "Game AD");
            put("",                             "Jzmob AD");
            put("",                             "Jzmob AD");
            put("",                             "YuMe AD");
            put("",                             "GO Recommended AD");
            put("",                             "Tencent PUSH AD");
            put("",                             "MI AD");
            put("",                             "Domob AD");
            put("",                             "AdView AD");
            put("",                             "adfeiwo AD");
            put("",                             "Unknown AD");
            put("",                             "Youmi AD");
            put("",                             "Baidu push AD");
            put("",                             "Domob AD");
            put("",                             "appfunz AD");
            put("",                             "Mobappbox AD");
            put("",                             "apsapi AD");
            put("",                             "YijifenAD");
            put("",                             "Mingyougames AD");
            put("",                             "Xiaomainet AD");
            put("",                             "Bdwall AD");
            put("",                             "Wap3 AD");
            put("",                             "Applifier AD");
            put("",                             "Iapppay AD");
            put("",                             "Adcocoa AD");
            put("",                             "DrwCach AD");
            put("",                             "Umeng AD");
            put("",                             "Unicom AD");
            put("",                             "Dianjin AD");
            put("",                             "Flashlights AD");
            put("",                             "Games AD");
            put("",                             "Feige AD");
            put("",                             "Cmgame AD");
            put("",                             "Games AD");
            put("",                             "360union AD");
            put("",                             "scoreloop AD");
            put("",                             "Preview picture AD");
            put("",                             "MSC's ads");
            put("",                             "Netease AD");
            put("",                             "Baidu frontia AD");
            put("",                             "Books AD");
            put("",                             "Tencent Push logs");
            put("",                             "Game AD");
            // Matching is case-sensitive, so ".wbadcache" finds this label while ".WBADCACHE" or
            // "wbadcache" without the dot returns null.
            put(".wbadcache",                   "Sina AD");
            put("",                             "Game AD");
            put("",                             "Sogou Map AD");
            put("",                             "GDT AD");
            put("",                             "Domob AD");
            put("",                             "Ugame AD");
            put("",                             "360 Game Center AD");
            put("",                             "UAD AD");
            put("",                             "Muzhiwan Game Logs AD");
            put("",                             "Ali\u2019 Webpage AD");
            put("",                             "MMreader AD");
            put("",                             "Muzhiwan AD");
            put("",                             "Ali\u2019 Webpage AD");
            put("",                             "Unknown's push AD");
            // Keys without a leading dot match folder names that are not hidden; the mixed case
            // here must equal the folder name's case for the lookup to succeed.
            put("ShareSDK",                     "ShareSDK AD");
            put("",                             "Pop AD");
            put("",                             "Predictor AD");
            put("",                             "Internet phone image AD");
            put("",                             "Baidu AD");
            put("",                             "Pop AD");
            put("",                             "FT AD");
            put("",                             "Clemu AD");
            put("",                             "Mobcent AD");
            put("",                             "4399Games AD");
            put("",                             "Air AD");
            put("",                             "Ugame AD");
            put("",                             "MIAPI AD");
            put("",                             "apt AD");
            put("",                             "91 assistant AD");
            put("",                             "Func AD");
            put("",                             "FM AD");
            put("",                             "MobclickAgent AD");
            put("",                             "BIOS AD");
            put("",                             "MobclickAgent AD");
            put("",                             "Games AD");
            put("",                             "Spam AD");
            put("",                             "Dashi AD");
            put("",                             "Spam AD");
            put("",                             "Games AD");
            put("",                             "Mobario AD");
            put("",                             "Tixa AD");
            put("",                             "Games AD");
            put("",                             "Umeng AD");
            put("",                             "PunchBox AD");
            put("",                             "SocialSdk AD");
            put("",                             "Doding AD");
            put("",                             "Spam AD");
            put("",                             "Images AD");
            put("",                             "Games AD");
            put("",                             "wanmei E duan AD");
            put("",                             "Games AD");
            put("",                             "Tokudu Logs");
            put("",                             "4399 AD");
            put("",                             "Iapppay AD");
            put("",                             "Lenove Games AD");
            put("",                             "4439 AD");
            put("",                             "49app AD");
            put("",                             "1stad AD");
            put("",                             "Tpservice AD");
            put("",                             "Appmeng AD");
            put("",                             "Miidi AD");
            put("",                             "SID AD");
            put("",                             "Googlepsysa AD");
            put("",                             "Image AD");
            put("",                             "WanPu AD");
            put("",                             "TitanGame AD");
            put("",                             "Chat AD");
            put("",                             "Kamcord AD");
            put("",                             "Hyprmx AD");
            put("",                             "LTC Image AD");
            put("",                             "Bayimob AD");
            put("",                             "Magicbox AD");
            put("",                             "Xxwan AD");
            put("",                             "Leadbolt AD");
            put("",                             "JumpTap AD");
            put("",                             "Msg AD");
            put("",                             "UUCUN AD");
            put("",                             "Baidu Ebpay AD");
            put("",                             "Jolopay AD");
            put("",                             "Miji AD");
            put("",                             "Spot AD");
            put("",                             "zkmm AD");
            put("",                             "lmmob AD");
            put("",                             "Miji AD");
            put("",                             "DDLE AD");
            put("",                             "JuZi AD");
            put("",                             "DOWApp AD");
            put("",                             "ADC AD");
            put("",                             "Jorgame AD");
            put("",                             "Papaya AD");
            put("",                             "DM AD");
            put("",                             "Eswall AD");
            put("",                             "Feiwo AD");
            put("",                             "JS AD");
            put("",                             "Oeager AD");
            put("",                             "Unity AD");
            put("",                             "Vungle AD");
            put("",                             "Intumit AD");
            put("",                             "Aggs AD");
            put("",                             "S360maxt AD");
            put("",                             "Pop AD");
            put("",                             "Union AD");
            put("",                             "Lightapp AD");
            put("",                             "Tencent TSF logs");
            put(".AgooSystemConfig",            "Ali' WebPage AD");
            put("",                             "Sina AD");
            // Only whole-name equality counts; a folder named, for example, "webFileSystem_old"
            // gets null because the map does no partial matching.
            put("webFileSystem",                "Baidu Web AD");
            put("",                             "tongtong AD");
            put("",                             "Kbanner AD");
            put("",                             "iad AD");
            put("",                             "Guomob AD");
            put("",                             "eamon AD");
            put("",                             "Umeng AD");
            // Interior dots do not split the key into segments; the entire string, leading dot
            // included, is one key compared with equals.
            put(".com.taobao.dp",               "Taobao' WebPage AD");
            put("",                             "Mario AD");
            put("",                             "Game Icon AD");
            put("",                             "Useless Wallpaper AD");
            put("",                             "Drw Promotion AD");
            put("",                             "XW AD");
            put("",                             "EBay Promotion AD");
            put("",                             "EBay AD");
            put("",                             "DIR AD");
            put("",                             "MF AD");
            put("",                             "Platinum Island AD");
            put("",                             "Freesky Game AD");
            put("",                             "19meng AD");
            put("",                             "ZhaoHao AD");
            put("",                             "Love Tony AD");
            put("",                             "Pea Pod AD");
            put("",                             "Software Logs");
            put("",                             "Symapp AD");
            put("",                             "Mogo AD");
            put("",                             "mx AD");
            put("",                             "Wandoujia AD");
            put("",                             "Ghome AD");
            put("",                             "Mbi Game AD");
            put("",                             "91 assistant AD");
            put("",                             "360 Game Push AD");
            put("",                             "Tencent AD");
            put("",                             "Tencent AD");
            put("",                             "Qhex AD");
            put("",                             "U360 AD");
            put("",                             "Netease AD");
            put("",                             "YCCP AD");
            put("",                             "CXC AD");
            put("",                             "Gbox AD");
            put("",                             "LJK AD");
            put("",                             "Soocatch AD");
            put("",                             "FS AD");
            put("",                             "Vgpn AD");
            put("",                             "Ycpu AD");
            put("",                             "FS AD");
            put("",                             "Dlbox AD");
            put("",                             "Dwam AD");
            put("",                             "Amis AD");
            put("",                             "Doujin AD");
            put("",                             "FP AD");
            put("",                             "Cxfcp AD");
            put("",                             "SingleSpirit AD");
            put("",                             "SP AD");
            put("",                             "JMP AD");
            put("",                             "Ali\u2019 Webpage AD");
            put("",                             "Mob Application AD");
            put("",                             "Biz AD");
            put("",                             "Mario AD");
            put("",                             "Fzs AD");
            put("",                             "QQ Game AD");
            put("",                             "bigpinwheel AD");
            put("",                             "MPP AD");
            put("",                             "Slider AD");
            put("",                             "LJK AD");
            put("",                             "Tianxiang AD");
            put("",                             "E7studio AD");
            put("",                             "Wostoresecurity AD");
            put("",                             "zhangxin AD");
            put("",                             "iMocha AD");
            // An all-lowercase key, so a folder named "Aliyun" or "ALIYUN" is not matched and
            // getAdName returns null for it.
            put("aliyun",                       "Aliyun AD");
            put("",                             "adPOPcorn AD");
            put("",                             "KTplay AD");
            put("",                             "Sohu Push AD");
            put("",                             "Letv AD");
            // The label is chosen per entry and never derived from the key: "GoAdSdk" maps to "Go
            // AD", which no transformation of the key would produce.
            put("GoAdSdk",                      "Go AD");
            put("",                             "Chance AD");
            put("",                             "Umeng AD");
            put("",                             "Ourgame AD");
            put("",                             "ZPLAY Game AD");
            put("",                             "Love phone\u2018s AD");
            put("",                             "Appmarket AD");
            // Second Chartboost key; with ".chartboost" above, both spellings return the same
            // label, while "chartboost" alone, lacking either prefix, returns null.
            put("__chartboost",                 "Chartboost AD");
            put("",                             "Duoku AD");
            put("",                             "Gamecenter AD");
            put("",                             "Joy AD");
            put("",                             "Baidu AD");
            put("",                             "Baidu AD");
            put("",                             "Baidu AD");
            put("",                             "Funshion AD");
            put("",                             "Funshion AD");
            put("",                             "Meshow AD");
            put("",                             "Meshow AD");
            put("",                             "PPTV AD");
            put("",                             "TB AD");
            put("",                             "Qiyi AD");
            put("",                             "Wifimasterkey AD");
            put("",                             "Miyun AD");
            put("",                             "Duoku AD");
            put("",                             "AZ AD");
            put("",                             "Mobojoy AD");
            put("",                             "Sougou AD");
            put("",                             "Sougou AD");
            put("",                             "Unknown AD");
            put("",                             "Unknown AD");
            put("",                             "Lenovo Game AD");
            put("",                             "4399 AD");
            put("",                             "CMC AD");
            // Last put in the initializer, so its value is never overwritten within this block;
            // its label also appears under a differently cased, earlier entry.
            put("kamcord",                      "Kamcord AD");
        }
    };

    /**
     * Delegates to ArrayMap.get, which binary-searches its sorted hash codes and then checks
     * equals, so a lookup costs O(log n) in the number of distinct keys. For example,
     * getAdName(".chartboost") returns "Chartboost AD", while getAdName("chartboost") returns
     * null, which callers must handle before showing a label.
     */
    public static String getAdName(String key) {
        return adNames.get(key);
    }
}
