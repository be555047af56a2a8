/*
 * Supplies localized strings for permission prompts, a back-to-game label and a page-load error
 * screen in sixteen languages, chosen once from the default locale when the class initializes.
 * Static getters pick one entry from a fixed-order array at that index, falling back to entry 0
 * when an array's length differs. Three message arrays embed an application name, so they are
 * instance fields built only when getInstance first creates the singleton, after storing the name.
 * The singleton is then reused, so the name from the first call holds for as long as the class
 * stays loaded.
 */
package com.daldavel.peppermint.util;

import java.util.Locale;

/**
 * Every getter is static; the one instance exists only to carry the three arrays whose text
 * includes appName.
 */
public class PeppermintLanguageResource {
	
	/**
	 * Written only inside getInstance's lock, just before the constructor runs, and read only by
	 * the instance field initializers below. It is never reset, so arguments passed to later
	 * getInstance calls have no effect.
	 */
	private static String appName;
	/**
	 * volatile lets the unlocked null test in getInstance see a fully built object. Without it,
	 * the Java memory model would let another thread read a non-null reference before the instance
	 * fields were written.
	 */
	private static volatile PeppermintLanguageResource mInstance = null;
	/**
	 * Every text array must hold exactly this many entries, one per index that getLanguageIndex can
	 * return (0 to 15). An array of any other length is never indexed by language, and its getter
	 * always returns entry 0.
	 */
	private static final int LANGUAGE_COUNT = 16;
	/**
	 * This is computed once, during class initialization, from the default locale at that moment.
	 * A later Locale change does not alter which text the getters return. getLanguageIndex runs
	 * before the static text arrays below are assigned, so it must not read them: they would still
	 * be null.
	 */
	private static final int _languageIndex = getLanguageIndex();
    
    /**
     * Lazily creates the single instance. The first caller's appname is stored and built into the
     * name-bearing arrays, and every later call returns that same object whatever it passes.
     * Example: getInstance("A") followed by getInstance("B") gives text naming A both times. A
     * null appname becomes the word null in the text, by Java's string concatenation rules.
     */
    public static PeppermintLanguageResource getInstance( String appname ){
        // Fast path: once the instance exists, callers skip the lock entirely.
        if( mInstance == null ){
    		synchronized (PeppermintLanguageResource.class) {
    			// Tested again under the lock because another thread may have created the instance
    			// between the first test and taking the lock; without it two instances could be
    			// built and the second would replace the first.
    			if( mInstance == null ){
    				// Must come before the constructor call: the instance field initializers read
    				// appName while the object is built, and would capture the earlier value, null
    				// on the first call, if this ran afterwards.
    				appName = appname;
    				// Runs the instance field initializers, so the three name-bearing arrays are
    				// fixed here from the appName just stored.
    				mInstance = new PeppermintLanguageResource();
    			}
    		}
        }
        return mInstance;
    }
	
	/**
	 * All arrays use the index order set by getLanguageIndex: 0 en, 1 ko, 2 zh other, 3 zh TW/HK/MO,
	 * 4 ja, 5 ru, 6 fr, 7 de, 8 es, 9 pt, 10 in, 11 ms, 12 th, 13 vi, 14 it, 15 tr. Swapping
	 * entries keeps the length at 16, so the getters' length check still passes and languages
	 * silently get each other's text. Slots that repeat the English text show English for that
	 * language.
	 */
	private static final String __BACK_TO_GAME_TEXT[] = new String[] { "Back to Game",
		"Back to Game",
		"\u8fd4\u56de\u6e38\u620f",
		"\u8fd4\u56de\u904a\u6232",
		"\u30b2\u30fc\u30e0\u3078\u623b\u308b",
		"\u041d\u0430\u0437\u0430\u0434 \u043a \u0438\u0433\u0440\u0435",
		"Retour au jeu",
		"Zur\u00fcck zum Spiel",
		"Back to Game",
		"Back to Game",
		"Back to Game",
		"Back to Game",
		"Back to Game",
		"Back to Game",
		"Torna al gioco",
		"Oyuna geri d\u00f6n"};
	
	private static final String[] __PERMISSION_OK_TEXT = new String[] { "OK",
		"\ud655\uc778",
		"\u786e\u8ba4",
		"\u78ba\u8a8d",
		"OK",
		"OK",
		"OK",
		"OK",
		"OK",
		"OK",
		"OK",
		"OK",
		"OK",
		"OK",
		"Consenti",
		"\u0130zin ver"};
	
	private static final String[] __PERMISSION_SETTINGS_TEXT = new String[] { "Settings",
		"\uc124\uc815",
		"\u8bbe\u7f6e",
		"\u8a2d\u7f6e",
		"\u8a2d\u5b9a",
		"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
		"Param\u00e8tres",
		"Einstellungen",
		"Configuraciones",
		"Configura\u00e7\u00e3o",
		"Pengaturan",
		"Tetapan",
		"\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32",
		"C\u00e0i \u0110\u1eb7t",
		"Impostazioni",
		"Ayarlar"};
	
	private static final String[] __PERMISSION_GET_ADDRESS_TEXT = new String[] { "Request permission to access the address book to update the Friend List.",
		"\uce5c\uad6c \ubaa9\ub85d \uc5c5\ub370\uc774\ud2b8\ub97c \uc704\ud574 \uc8fc\uc18c\ub85d \uc811\uadfc \uad8c\ud55c\uc744 \uc694\uccad\ud569\ub2c8\ub2e4.",
		"\u4e3a\u66f4\u65b0\u597d\u53cb\u76ee\u5f55\uff0c\u5c06\u8fdb\u884c\u8bbf\u95ee\u901a\u8baf\u5f55\u7684\u6743\u9650\u7533\u8bf7\u3002",
		"\u70ba\u4e86\u65b0\u589e\u597d\u53cb\u76ee\u9304, \u8acb\u5141\u8a31\u5b58\u53d6\u901a\u8a0a\u9304",
		"\u53cb\u9054\u30ea\u30b9\u30c8\u3092\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u3059\u308b\u305f\u3081\u306b\u96fb\u8a71\u5e33\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8981\u8acb\u3057\u307e\u3059\u3002",
		"\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \"\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c\", \u0447\u0442\u043e\u0431\u044b \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u0434\u0440\u0443\u0437\u0435\u0439. ",
		"Demande de permission d'acc\u00e9der au carnet d'adresses pour mettre \u00e0 jour la liste d'amis.",
		"Erbitte Zugriff auf Kontakte, um die Freundesliste aktualisieren zu k\u00f6nnen.",
		"Solicitar permiso para accesar el libro de direcciones para actualizar la Lista de Amigos.",
		"Solicite permiss\u00e3o para acessar o livro de endere\u00e7o para atualizar a Lista de AMigos.",
		"Meminta izin untuk mengakses daftar kontak untuk update Daftar Teman.",
		"Meminta kebenaran untuk mengakses kenalan untuk mengemaskini Senarai Kawan.",
		"\u0e22\u0e37\u0e48\u0e19\u0e02\u0e2d\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e02\u0e49\u0e32\u0e43\u0e0a\u0e49 \u0e2a\u0e21\u0e38\u0e14\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e15\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e19",
		"Y\u00eau c\u1ea7u quy\u1ec1n truy c\u1eadp v\u00e0o danh b\u1ea1 \u0111\u1ec3 ti\u1ebfn h\u00e0nh c\u1eadp nh\u1eadt Danh S\u00e1ch B\u1ea1n B\u00e8.",
		"Abbiamo bisogno del permesso di accedere ai contatti per aggiornare la lista dei tuoi amici.",
		"Arkada\u015f listesini g\u00fcncellemek i\u00e7in adres defterine eri\u015fim onay\u0131na ihtiyac\u0131m\u0131z var."};
	
	private static final String[] __PERMISSION_REMIND_ADDRESS_TEXT = new String[] { "Please select \"Allow\" to update the Friend List.",
		"\uce5c\uad6c \ubaa9\ub85d\uc744 \uc5c5\ub370\uc774\ud2b8 \ud558\ub824\uba74 \ud5c8\uc6a9\uc744 \uc120\ud0dd\ud574\uc8fc\uc138\uc694.",
		"\u82e5\u8981\u66f4\u65b0\u597d\u53cb\u76ee\u5f55\uff0c\u8bf7\u9009\u62e9\u5141\u8bb8\u3002",
		"\u5982\u679c\u8981\u65b0\u589e\u597d\u53cb, \u8acb\u9078\u64c7\"\u540c\u610f\"",
		"\u53cb\u9054\u30ea\u30b9\u30c8\u3092\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u3059\u308b\u305f\u3081\u306b\"\u8a31\u53ef\"\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
		"\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \"\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c\", \u0447\u0442\u043e\u0431\u044b \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u043f\u0438\u0441\u043e\u043a \u0434\u0440\u0443\u0437\u0435\u0439. ",
		"Selectionne \"j'accepte\" pour mettre \u00e0 jour la liste d'amis.",
		"Bitte w\u00e4hle \u201eZulassen\", um deine Freundesliste zu aktualisieren.",
		"Favor de seleccionar \"Permitir\" para actualizar su Lista de Amigos.",
		"Por favor, selecione \"Permitir\" para atualizar a Lista de Amigos.",
		"Harap pilih \"Izinkan\" untuk update Daftar Teman",
		"Sila pilih \"Benarkan\" untuk mengemaskini Senarai Kawan.",
		"\u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e25\u0e37\u0e2d\u0e01 \"\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\" \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e15\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e19",
		"Vui l\u00f2ng ch\u1ecdn \"Cho ph\u00e9p\" \u0111\u1ec3 c\u1eadp nh\u1eadt Danh S\u00e1ch B\u1ea1n B\u00e8.",
		"Tocca \"Consenti\" per aggiornare la tua lista amici.",
		"L\u00fctfen '\u0130zin ver' butonuna basarak arkada\u015f listeni g\u00fcncelle."};
	
	private static final String[] __PERMISSION_REQUEST_ALLOW_TEXT = new String[] { "Please give permission in the settings.",
		"\uc124\uc815\uc5d0\uc11c \uad8c\ud55c \uc2b9\uc778\uc744 \ud574\uc8fc\uc138\uc694.",
		"\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u8fdb\u884c\u6743\u9650\u5141\u8bb8\u3002",
		"\u8acb\u5728\"\u8a2d\u5b9a\"\u958b\u555f\u6b0a\u9650\u4ee5\u4fbf\u904a\u6232\u9806\u5229\u9032\u884c.",
		"\u8a2d\u5b9a\u3067\u6a29\u9650\u627f\u8a8d\u3092\u884c\u3063\u3066\u304f\u3060\u3055\u3044\u3002",
		"\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0434\u0430\u0439\u0442\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0432 \u043d\u0430\u0439\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445.",
		"Donne la permission dans les param\u00e8tres.",
		"Bitte erteile die Erlaubnis in den Einstellungen.",
		"Favor de dar permiso en las configuraciones.",
		"Por favor, d\u00ea permiss\u00e3o nas configura\u00e7\u00f5es.",
		"Harap beri izin di pengaturan.",
		"Sila berikan kebenaran dalam tetapan.",
		"\u0e01\u0e23\u0e38\u0e13\u0e32\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e40\u0e02\u0e49\u0e32\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e43\u0e19 \u0e01\u0e32\u0e23\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32",
		"Vui l\u00f2ng c\u1ea5p quy\u1ec1n \u1edf m\u1ee5c c\u00e0i \u0111\u1eb7t",
		"Completa l'impostazione dei tuoi permessi.",
		"L\u00fctfen onay ayarlar\u0131n\u0131 tamamla."};
	
	private static final String[] __PERMISSION_REQUEST_TEXT = new String[] { "Request Permission",
		"\uad8c\ud55c \uc694\uccad",
		"\u6743\u9650\u7533\u8bf7",
		"\u6b0a\u9650\u7533\u8acb",
		"\u8981\u8acb\u8a31\u53ef",
		"\u0417\u0430\u043f\u0440\u043e\u0441 \u043d\u0430 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435",
		"Demande de permission",
		"Erlaubnis anfragen",
		"Solicitar Permiso",
		"Solicitar Permiss\u00e3o",
		"Meminta Izin",
		"Meminta Kebenaran",
		"\u0e22\u0e37\u0e48\u0e19\u0e02\u0e2d\u0e2d\u0e19\u0e38\u0e38\u0e0d\u0e32\u0e15",
		"Y\u00eau C\u1ea7u C\u1ea5p Quy\u1ec1n",
		"Richiesta permesso",
		"\u0130zin talebi"};
	
	/**
	 * Read by getErrorPageFailPageText; together with the next two arrays it supplies the three
	 * strings shown when a page fails to load.
	 */
	private static final String[] __WEBVIEW_ERRORPAGE_FAILPAGE_TEXT = new String[] { "Failed to load the page.",
		"\ud398\uc774\uc9c0\ub97c \ud45c\uc2dc\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
		"\u65e0\u6cd5\u663e\u793a\u9875\u9762",
		"\u9801\u9762\u7121\u6cd5\u986f\u793a",
		"\u30da\u30fc\u30b8\u3092\u8868\u793a\u3067\u304d\u307e\u305b\u3093\u3002",
		"\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0443.",
		"Erreur de chargement de la page.",
		"Fehler beim Laden der Seite.",
		"Error al cargar la p\u00e1gina.",
		"Erro ao carregar a p\u00e1gina.",
		"Gagal memuat halaman.",
		"Gagal untuk memuatkan halaman.",
		"\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e42\u0e2b\u0e25\u0e14\u0e2b\u0e19\u0e49\u0e32\u0e19\u0e35\u0e49\u0e44\u0e14\u0e49",
		"T\u1ea3i trang th\u1ea5t b\u1ea1i.",
		"Non \u00e8 possibile visualizzare la pagina.",
		"Sayfa g\u00f6r\u00fcnt\u00fcl\u00fcnemiyor."};
	
	private static final String[] __WEBVIEW_ERRORPAGE_PLEASERETRY_TEXT = new String[] { "Please try again later.",
		"\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.",
		"\u8bf7\u7a0d\u540e\u518d\u8bd5",
		"\u8acb\u7a0d\u5f8c\u518d\u6b21\u5617\u8a66",
		"\u66ab\u304f\u3057\u3066\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002",
		"\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u043e\u043f\u044b\u0442\u043a\u0443 \u043f\u043e\u0437\u0436\u0435. ",
		"R\u00e9essaie plus tard.",
		"Bitte versuche es sp\u00e4ter erneut.",
		"Por favor int\u00e9ntelo de nuevo m\u00e1s tarde.",
		"Por favor tente novamente depois.",
		"Harap coba lagi nanti.",
		"Sila cuba semula kemudian.",
		"\u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07",
		"Vui l\u00f2ng th\u1eed l\u1ea1i sau.",
		"Riprova pi\u00f9 tardi.",
		"L\u00fctfen sonra tekrar dene."};
	
	private static final String[] __WEBVIEW_ERRORPAGE_RETRY_TEXT = new String[] { "Retry",
		"\uc7ac\uc2dc\ub3c4",
		"\u518d\u8bd5\u4e00\u6b21",
		"\u518d\u8a66\u4e00\u6b21",
		"\u30ea\u30c8\u30e9\u30a4",
		"\u0417\u0430\u043d\u043e\u0432\u043e",
		"R\u00e9essayer",
		"Wiederholen",
		"Reintentar",
		"Tentar Novamente",
		"Coba Lagi",
		"Cuba Lagi",
		"\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48",
		"Th\u1eed l\u1ea1i",
		"Riprova",
		"Tekrarla"};
	
	/**
	 * Unlike the static arrays above, this and the next two are instance fields because their text
	 * concatenates appName, which exists only once getInstance has stored it. They are evaluated
	 * as the constructor runs, so each string is fixed then. Entries 14 and 15 put the name after
	 * the sentence instead of inside it.
	 */
	private String[] __PERMISSION_REQUEST_PHONE_TEXT = new String[] { "Allow access to the phone to connect it with " + appName + ".",
		"\uc8fc\uc18c\ub85d \uc5f0\ub3d9\uc744 \uc704\ud574 " + appName + "\uc758 \uc804\ud654 \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574\uc8fc\uc138\uc694.",
		"\u4e3a\u540c\u6b65\u901a\u8baf\u5f55\uff0c\u8bf7\u5141\u8bb8" +appName+"\u7684\u7535\u8bdd\u8bbf\u95ee\u6743\u9650\u3002",
		"\u70ba\u540c\u6b65\u901a\u8a0a\u9304\uff0c\u8acb\u5141\u8a31" +appName+"\u7684\u96fb\u8a71\u8b80\u53d6\u6b0a\u9650\u3002",
		"\u96fb\u8a71\u5e33\u306e\u9023\u52d5\u306e\u305f\u3081" + appName + "\u306e\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3057\u307e\u3059\u3002",
		"\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0412\u0430\u0448\u0435\u043c\u0443 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0443 \u0434\u043b\u044f \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 " + appName + ".",
		"Permettre l'acc\u00e8s au t\u00e9l\u00e9phone pour se connecter \u00e0 " + appName + ".",
		"Zugriff auf das Ger\u00e4t erlauben, um dieses mit " + appName + " zu verbinden.",
		"Permitir acceso al tel\u00e9fono para conectarlo al " + appName + ".",
		"Permitir acesso ao telefone para conectar com " + appName + ".",
		"Izinkan akses ke perangkat untuk menyambungkan dengan " + appName + ".",
		"Benarkan akses kepada\u00a0telefon untuk menyambungkannya kepada " + appName + ".",
		"\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e2b\u0e49\u0e40\u0e02\u0e49\u0e32\u0e16\u0e36\u0e07 \u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a " + appName + ".",
		"Cho phe\u0301p truy c\u00e2\u0323p \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + ".",
		"Dai l'accesso alla funzione Telefono per sincronizzare i contatti. " + appName,
		"Adres defteri senkronu i\u00e7in l\u00fctfen telefon \u00f6zelli\u011fine eri\u015fim izni ver. " + appName};
	
	/**
	 * Built the same way as the phone array, so it also carries the appName from the first
	 * getInstance call.
	 */
	private String[] __PERMISSION_REQUEST_CONTACTS_TEXT = new String[] { "Allow access to the address book to connect it with " + appName + " .",
		"\uc8fc\uc18c\ub85d \uc5f0\ub3d9\uc744 \uc704\ud574 " + appName + "\uc758 \uc8fc\uc18c\ub85d \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574\uc8fc\uc138\uc694.",
		"\u4e3a\u540c\u6b65\u901a\u8baf\u5f55\uff0c\u8bf7\u5141\u8bb8" +appName+"\u7684\u901a\u8baf\u5f55\u8bbf\u95ee\u6743\u9650\u3002",
		"\u70ba\u540c\u6b65\u901a\u8a0a\u9304\uff0c\u8acb\u5141\u8a31" +appName+"\u7684\u901a\u8a0a\u9304\u8b80\u53d6\u6b0a\u9650\u3002",
		"\u96fb\u8a71\u5e33\u306e\u9023\u52d5\u306e\u305f\u3081" + appName + "\u306e\u96fb\u8a71\u5e33\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3057\u307e\u3059\u3002",
		"\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0412\u0430\u0448\u0438\u043c \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u0430\u043c \u0434\u043b\u044f \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 " + appName + " .",
		"Permettre l'acc\u00e8s au carnet d'adresse pour se connecter \u00e0 " + appName + " .",
		"Zugriff auf die Kontaktliste erlauben, um diese mit " + appName + " zu verbinden.",
		"Permitir acceso al libro de contactos para conectarlo con " + appName + " .",
		"Permitir acesso ao livro de endere\u00e7os para conectar com " + appName + " .",
		"Izinkan akses ke Kontak untuk menyambungkan dengan " + appName + " .",
		"Benarkan akses kepada kenalan untuk menyambungkannya kepada " + appName + " .",
		"\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e2b\u0e49\u0e40\u0e02\u0e49\u0e32\u0e16\u0e36\u0e07 \u0e2a\u0e21\u0e38\u0e14\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a " + appName + " .",
		"Cho phe\u0301p truy c\u00e2\u0323p danh ba\u0323 \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + " .",
		"Dai l'accesso ai contatti per sincronizzare i contatti. " + appName,
		"Adres defteri senkronu i\u00e7in l\u00fctfen adres defterine eri\u015fim izni ver. " + appName};
	
	/**
	 * Same construction again, for the message that asks for phone and address book access
	 * together.
	 */
	private String[] __PERMISSION_REQUEST_PHONE_CONTACTS_TEXT = new String[] { "Allow access to the address book and phone to connect it with " + appName + ".",
		"\uc8fc\uc18c\ub85d \uc5f0\ub3d9\uc744 \uc704\ud574 " + appName + "\uc758 \uc804\ud654, \uc8fc\uc18c\ub85d \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574\uc8fc\uc138\uc694.",
		"\u4e3a\u540c\u6b65\u901a\u8baf\u5f55\uff0c\u8bf7\u5141\u8bb8" +appName+"\u7684\u7535\u8bdd\u3001\u901a\u8baf\u5f55\u8bbf\u95ee\u6743\u9650\u3002",
		"\u70ba\u540c\u6b65\u901a\u8a0a\u9304\uff0c\u8acb\u5141\u8a31" +appName+"\u7684\u96fb\u8a71\u3001\u901a\u8a0a\u9304\u8b80\u53d6\u6b0a\u9650\u3002",
		"\u96fb\u8a71\u5e33\u306e\u9023\u52d5\u306e\u305f\u3081" + appName + "\u306e\u96fb\u8a71\u3068\u96fb\u8a71\u5e33\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3057\u307e\u3059\u3002",
		"\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0434\u043e\u0441\u0442\u0443\u043f \u043a \u0412\u0430\u0448\u0438\u043c \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u0430\u043c \u0438 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0443 \u0434\u043b\u044f \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 " + appName + ".",
		"Permettre l'acc\u00e8s au carnet d'adresse et au t\u00e9l\u00e9phone pour se connecter \u00e0 " + appName + ".",
		"Zugriff auf die Kontaktliste und das Ger\u00e4t erlauben, um diese mit " + appName + " zu verbinden.",
		"Permitir acceso al libro de contactos y el tel\u00e9fono para conectarlo al " + appName + ".",
		"Permitir acesso ao livro de endere\u00e7os e telefone para conectar com " + appName + ".",
		"Izinkan akses ke Kontak dan perangkat untuk menyambunkan dengan " + appName + ".",
		"Benarkan akses kepada kenalan dan telefon\u00a0untuk menyambungkannya kepada " + appName + ".",
		"\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e2b\u0e49\u0e40\u0e02\u0e49\u0e32\u0e16\u0e36\u0e07 \u0e2a\u0e21\u0e38\u0e14\u0e23\u0e32\u0e22\u0e0a\u0e37\u0e48\u0e2d\u0e41\u0e25\u0e30\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a " + appName + ".",
		"Cho phe\u0301p truy c\u00e2\u0323p danh ba\u0323 va\u0300 \u0111i\u00ea\u0323n thoa\u0323i \u0111\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i " + appName + ".",
		"Dai l'accesso al Telefono e ai contatti per sincronizzare i contatti. " + appName,
		"Adres defteri senkronu i\u00e7in l\u00fctfen telefon \u00f6zelli\u011fi ve adres defterine eri\u015fim izni ver. " + appName};
	
	/**
	 * Needs the singleton because the array it reads is an instance field. The argument matters
	 * only if no instance exists yet, across this getter, the next two and getInstance itself.
	 */
	public static String getRequestPhoneText( String appname )
	{
		// If nothing has called getInstance before, this call creates the instance and so fixes
		// appName for the other two name-bearing getters as well.
		PeppermintLanguageResource peppermintLang = PeppermintLanguageResource.getInstance(appname);
		// If the array were shorter than 16, _languageIndex could index past its end. So any length
		// other than 16 falls back to entry 0, English, rather than indexing by language.
		return (peppermintLang.__PERMISSION_REQUEST_PHONE_TEXT.length != LANGUAGE_COUNT) ? peppermintLang.__PERMISSION_REQUEST_PHONE_TEXT[0] : peppermintLang.__PERMISSION_REQUEST_PHONE_TEXT[_languageIndex];
	}
	/**
	 * Same lookup as getRequestPhoneText over the contacts array; with a Japanese default locale,
	 * for example, it returns entry 4.
	 */
	public static String getRequestContactsText( String appname )
	{
		PeppermintLanguageResource peppermintLang = PeppermintLanguageResource.getInstance(appname);
		return (peppermintLang.__PERMISSION_REQUEST_CONTACTS_TEXT.length != LANGUAGE_COUNT) ? peppermintLang.__PERMISSION_REQUEST_CONTACTS_TEXT[0] : peppermintLang.__PERMISSION_REQUEST_CONTACTS_TEXT[_languageIndex];
	}
	/**
	 * Same lookup over the array that asks for both phone and address book access.
	 */
	public static String getRequestPhoneNContactsText( String appname )
	{
		PeppermintLanguageResource peppermintLang = PeppermintLanguageResource.getInstance(appname);
		return (peppermintLang.__PERMISSION_REQUEST_PHONE_CONTACTS_TEXT.length != LANGUAGE_COUNT) ? peppermintLang.__PERMISSION_REQUEST_PHONE_CONTACTS_TEXT[0] : peppermintLang.__PERMISSION_REQUEST_PHONE_CONTACTS_TEXT[_languageIndex];
	}
	
	/**
	 * The getters from here on read static arrays, so they need no instance and never touch
	 * appName; they can be called before or without getInstance. Because the index is fixed at
	 * class initialization, each returns the same string on every call.
	 */
	public static String getBacktoGameText()
	{
		// Example: with default language ko, _languageIndex is 1 and entry 1 is returned; with a
		// language not listed in getLanguageIndex the index is 0 and the English entry comes back.
		return (__BACK_TO_GAME_TEXT.length != LANGUAGE_COUNT) ? __BACK_TO_GAME_TEXT[0] : __BACK_TO_GAME_TEXT[_languageIndex];
	}
	public static String getPermissionOkText()
	{
		return (__PERMISSION_OK_TEXT.length != LANGUAGE_COUNT) ? __PERMISSION_OK_TEXT[0] : __PERMISSION_OK_TEXT[_languageIndex];
	}
	public static String getPermissionSettingsText()
	{
		return (__PERMISSION_SETTINGS_TEXT.length != LANGUAGE_COUNT) ? __PERMISSION_SETTINGS_TEXT[0] : __PERMISSION_SETTINGS_TEXT[_languageIndex];
	}
	public static String getPermissionAddressText()
	{
		return (__PERMISSION_GET_ADDRESS_TEXT.length != LANGUAGE_COUNT) ? __PERMISSION_GET_ADDRESS_TEXT[0] : __PERMISSION_GET_ADDRESS_TEXT[_languageIndex];
	}
	public static String getPermissionRemindAddressText()
	{
		return (__PERMISSION_REMIND_ADDRESS_TEXT.length != LANGUAGE_COUNT) ? __PERMISSION_REMIND_ADDRESS_TEXT[0] : __PERMISSION_REMIND_ADDRESS_TEXT[_languageIndex];
	}
	public static String getPermissionRquestAllowText()
	{
		return (__PERMISSION_REQUEST_ALLOW_TEXT.length != LANGUAGE_COUNT) ? __PERMISSION_REQUEST_ALLOW_TEXT[0] : __PERMISSION_REQUEST_ALLOW_TEXT[_languageIndex];
	}
	public static String getPermissionRquestText()
	{
		return (__PERMISSION_REQUEST_TEXT.length != LANGUAGE_COUNT) ? __PERMISSION_REQUEST_TEXT[0] : __PERMISSION_REQUEST_TEXT[_languageIndex];
	}
	public static String getErrorPageFailPageText()
	{
		return (__WEBVIEW_ERRORPAGE_FAILPAGE_TEXT.length != LANGUAGE_COUNT) ? __WEBVIEW_ERRORPAGE_FAILPAGE_TEXT[0] : __WEBVIEW_ERRORPAGE_FAILPAGE_TEXT[_languageIndex];
	}
	public static String getErrorPagePleaseRetryText()
	{
		return (__WEBVIEW_ERRORPAGE_PLEASERETRY_TEXT.length != LANGUAGE_COUNT) ? __WEBVIEW_ERRORPAGE_PLEASERETRY_TEXT[0] : __WEBVIEW_ERRORPAGE_PLEASERETRY_TEXT[_languageIndex];
	}
	/**
	 * Last of the three page-load error strings; like the others here it reads a static array with
	 * the index chosen at class initialization.
	 */
	public static String getErrorPageRetryText()
	{
		return (__WEBVIEW_ERRORPAGE_RETRY_TEXT.length != LANGUAGE_COUNT) ? __WEBVIEW_ERRORPAGE_RETRY_TEXT[0] : __WEBVIEW_ERRORPAGE_RETRY_TEXT[_languageIndex];
	}


	// Maps the device language to an index into the text arrays above
	static private int getLanguageIndex()
	{
		// Stays 0, the English slot, for any language code not matched below, so an unlisted
		// locale gets English text instead of an error.
		int languageIndex = 0;
		
		// Reads the process-wide default locale at the moment this class initializes, not any
		// locale supplied by a caller.
		String lang = Locale.getDefault().getLanguage();
		PeppermintLog.i("getCountryCode getLanguage : " + lang);
		String country = Locale.getDefault().getCountry();
		// Country affects the result only for Chinese, in the check below.
		PeppermintLog.i("getCountryCode getCountry : " +country);
		
		// Defaulting lang keeps the equalsIgnoreCase calls below from being made on null.
		if(lang == null)
		{
			lang = "en";
		}
		
		// Comparisons ignore case, so a code such as EN or Ko still matches. The language code
		// alone decides the index, except for zh.
		if(lang.equalsIgnoreCase("en"))
		{
			languageIndex = 0;
		}
		else if(lang.equalsIgnoreCase("ko"))
		{
			languageIndex = 1;
		}
		else if(lang.equalsIgnoreCase("zh"))
		{
			// Chinese splits by country: TW, HK or MO in any case select index 3, and any other
			// country, including none, selects 2. Example: zh with country CN gives 2; zh with hk
			// gives 3.
			if(country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk") || country.equalsIgnoreCase("mo"))
				languageIndex = 3;
			else
				languageIndex = 2;
		}
		else if(lang.equalsIgnoreCase("ja"))
		{
			languageIndex = 4;
		}
		else if(lang.equalsIgnoreCase("ru"))
		{
			languageIndex = 5;
		}
		else if(lang.equalsIgnoreCase("fr"))
		{
			languageIndex = 6;
		}
		else if(lang.equalsIgnoreCase("de"))
		{
			languageIndex = 7;
		}
		else if(lang.equalsIgnoreCase("es"))
		{
			languageIndex = 8;
		}
		else if(lang.equalsIgnoreCase("pt"))
		{
			languageIndex = 9;
		}
		else if(lang.equalsIgnoreCase("in"))
		{
			languageIndex = 10;
		}
		else if(lang.equalsIgnoreCase("ms"))
		{
			languageIndex = 11;
		}
		else if(lang.equalsIgnoreCase("th"))
		{
			languageIndex = 12;
		}
		else if(lang.equalsIgnoreCase("vi"))
		{
			languageIndex = 13;
		}
		else if(lang.equalsIgnoreCase("it"))
		{
			languageIndex = 14;
		}
		else if(lang.equalsIgnoreCase("tr"))
		{
			languageIndex = 15;
		}
		
		// Every branch assigns a value from 0 to 15, so the index always fits an array of length
		// LANGUAGE_COUNT and the getters' lookup stays in range.
		return languageIndex;
	}
}
