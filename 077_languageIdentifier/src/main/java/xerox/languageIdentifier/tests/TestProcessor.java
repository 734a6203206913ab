/*
 * Checks that the language identifier returns the expected two-letter code for fixed sample texts,
 * and runs it over sample corpora on disk. Almost every test follows the same order. It first
 * calls the static LanguageIdentifierProcessor.init, which loads a language set that the whole JVM
 * shares. It then builds a processor and calls findLanguageAsString or findLanguage with a cap of
 * 3. Single-text tests compare the returned code with assertEquals, and very short greetings must
 * give an empty string. The two bulk tests walk directory trees whose folder names give the
 * expected language (and in testAll also the charset), then print tallies, timings and mismatches.
 */
package xerox.languageIdentifier.tests;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.TestCase;

import xerox.languageIdentifier.LanguageIdentifierProcessor;
import xerox.languageIdentifier.LanguageIdentifierResult;

/**
 * Extends the JUnit 3 TestCase, so JUnit runs every public void method whose name starts with
 * test. There is no setUp method, so each test prepares the shared static language set itself
 * before it builds a processor.
 */
public class TestProcessor extends TestCase 
{
	/*
     * Test method : init(String[] languagesToLoad);
     */
    public void testInit()
    {
       // Loads every available language first, so the narrower call that follows starts from a
       // full set. The assertion after it then shows whether a second init drops what the first
       // one loaded.
       LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
       // Passes exactly two codes, which matches the size of 2 that the assertion expects.
       LanguageIdentifierProcessor.init(new String[]{"fr", "en"});
       // The size must be exactly 2, so a later init has to replace the loaded set rather than add
       // to it. If the full set from the first call were kept, the size would be the whole
       // available count. After this test only fr and en stay loaded until some other test calls
       // init again.
       Assert.assertEquals(LanguageIdentifierProcessor.listOfLoadedLanguage().size(), 2);
    }
    
    
    /*
     * Test method : LanguageIdentifierProcessor(String languageDir, String[] languagesToLoad);
     */
    public void testConstructor()
    {
    	// getProperty returns null when the property was never set, so home may be null, and that
    	// null goes to the constructor unchanged.
    	String home = System.getProperty("languageIdentifier.home");
    	// Blanking the property before construction leaves the explicit directory argument as the
    	// only thing pointing at the language data. The old value is not put back, so tests that
    	// run later in the same JVM see an empty string for this property.
    	System.setProperty("languageIdentifier.home", "");
    	// No assertion follows, so the test passes whenever the constructor returns without
    	// throwing. The processor reference is not used afterwards.
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor(home, LanguageIdentifierProcessor.listOfAvailableLanguage());
    }
    
    
    /*
	 * Test method : String findLanguageAsString(String text, int maxResults);
	 */	
    public void testAlbanian1()
    {
    	// init is static, so the languages it loads are shared by every test in the JVM. Reloading
    	// the full available list here makes the result independent of whether testInit, which
    	// leaves only fr and en loaded, ran earlier.
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	// All single-text tests use the no-argument constructor. Only the two bulk tests pass
    	// explicit numbers.
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Each test numbered 1 passes a short two-sentence passage. The 3 is the maxResults value
    	// named in the method comment, but the call still returns one string, which is compared
    	// with a single code.
    	String langFound = processor.findLanguageAsString("Të gjithë njerëzit lindin të lirë dhe të barabartë në dinjitet dhe në të drejta. Ata kanë arsye dhe ndërgjegje dhe duhet të sillen ndaj njëri tjetrit me frymë vëllazërimi.", 3);
    	// assertEquals takes the expected value first, so on a failure the message reports sq as
    	// expected and the detected code as actual.
    	Assert.assertEquals("sq", langFound);
    }

	/**
	 * Same flow as testAlbanian1 but with a long passage of many comma-separated clauses. Most
	 * languages get a short test numbered 1 and a long one numbered 2, so each code is checked on
	 * both sizes of input. Georgian and Vietnamese have only the short test.
	 */
	public void testAlbanian2()
	{
		LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
		LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
		String langFound = processor.findLanguageAsString("Secili gëzon të gjitha të drejtat dhe liritë e parashtruara në këtë Deklaratë pa kurrfarë kufizimesh përsa i përket racës, ngjyrës, gjinisë, gjuhës, besimit fetar, mendimit politik ose tjetër, origjinës kombëtare a shoqërore, pasurisë, lindjes ose tjetër. Asnjë dallim nuk do të bëhet në bazë të statusit politik, juridik ose ndërkombëtar të shtetit ose vendit të cilit i përket çdo njeri, qoftë kur shteti ose vendi është i pavarur, qoftë nën kujdestari, qoftë jo vetëqeverisës ose që gjindet në çfarëdo kushtesh të tjera të kufizimit të sovranitetit.", 3);
		Assert.assertEquals("sq", langFound);
	}
    
    /**
     * First right-to-left sample. The string is stored in logical order, so the identifier reads
     * the characters in the order they are written, whatever their display direction.
     */
    public void testArabic1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The expected ar is the same two-letter lowercase code form used for every language here.
    	// testAll relies on that form when it builds a Locale from the result.
    	String langFound = processor.findLanguageAsString("يولد جميع الناس أحرارًا متساوين في الكرامة والحقوق. وقد وهبوا عقلاً وضميرًا وعليهم أن يعامل بعضهم بعضًا بروح الإخاء", 3);
    	Assert.assertEquals("ar", langFound);
    }
    
    public void testArabic2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// This passage starts and ends with a space, so the test also requires that surrounding
    	// whitespace does not change the answer.
    	String langFound = processor.findLanguageAsString(" لكل إنسان حق التمتع بكافة الحقوق والحريات الواردة في هذا الإعلان، دون أي تمييز، كالتمييز بسبب العنصر أو اللون أو الجنس أو اللغة أو الدين أو الرأي السياسي أو أي رأي آخر، أو الأصل الوطني أو الإجتماعي أو الثروة أو الميلاد أو أي وضع آخر، دون أية تفرقة بين الرجال والنساء. وفضلاً عما تقدم فلن يكون هناك أي تمييز أساسه الوضع السياسي أو القانوني أو الدولي لبلد أو البقعة التي ينتمي إليها الفرد سواء كان هذا البلد أو تلك البقعة مستقلاً أو تحت الوصاية أو غير متمتع بالحكم الذاتي أو كانت سيادته خاضعة لأي قيد من القيود. ", 3);
    	Assert.assertEquals("ar", langFound);
    }
    
    /**
     * Basque is written in Latin letters like the loaded es, fr and ca samples, but it is not a
     * Romance language. The test expects eu to rank above all of them.
     */
    public void testBasque1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Gizon-emakume guztiak aske jaiotzen dira, duintasun eta eskubide berberak dituztela; eta ezaguera eta kontzientzia dutenez gero, elkarren artean senide legez jokatu beharra dute.", 3);
    	Assert.assertEquals("eu", langFound);
    }
    
    public void testBasque2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Gizaki orori dagozkio Aldarrikapen honetan adierazitako eskubide eta askatasunak, eta ez da inor bereziko arraza, larru-kolorea, sexua, hizkuntza, erlijioa, politikako edo bestelako iritzia, sorterria edo gizarteko jatorria, ekonomi maila, jaiotza edo beste inolako gorabeheragatik. Ez zaio begiratuko gainera, pertsona zein herrialde edo lurraldetakoa den; ezta hango politikari, legeei edo nazioarteko egoerari, nahiz eta herri hori burujabea izan, besteren zainpeko lurraldea, autonomiarik gabea edo nola-halako burujabetasun-mugak dituena. ", 3);
    	Assert.assertEquals("eu", langFound);
    }
    
    /**
     * Cyrillic sample. The Russian and Ukrainian tests use the same alphabet, so script alone
     * cannot give bg. Only the letter patterns of the text can separate the three.
     */
    public void testBulgarian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Bсички хора се раждат свободни и равни по достойнство и права. Tе са надарени с разум и съвест и следва да се отнасят помежду си в дух на братство.", 3);
    	Assert.assertEquals("bg", langFound);
    }
    
    public void testBulgarian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The long Bulgarian passage must also give bg, even though it shares many words of the
    	// declaration's vocabulary, such as Декларация, with the Russian long sample.
    	String langFound = processor.findLanguageAsString("Bсеки човек има право на всички права и свободи, провъзгласени в тази Декларация, без никакви различия, основани на раса, цвят на кожата, пол, език, религия, политически или други възгледи, национален или социален произход, материално, обществено или друго положение. Oсвен това, няма да се допускат никакви различия, основани на политическия, прания или международния статут на държавата или територията, към която човек принадлежи, без оглед на това, дали тази страна или територия е независима, под попечителство, несамоуправляваща се или подложена на каквото и да е друго ограничение на суверенитета.", 3);
    	Assert.assertEquals("bg", langFound);
    }    
    
    /**
     * One of three Celtic samples, with ga and cy. The answer br has to beat both of those and
     * also fr, since French is loaded in the same full set.
     */
    public void testBreton1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Dieub ha par en o dellezegezh hag o gwirioù eo ganet an holl dud. Poell ha skiant zo dezho ha dleout a reont bevañ an eil gant egile en ur spered a genvreudeuriezh.", 3);
    	Assert.assertEquals("br", langFound);
    }    
    
    public void testBreton2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Contains c'h and other apostrophes inside words, so the input has punctuation in the
    	// middle of tokens, not only between them.
    	String langFound = processor.findLanguageAsString("Da bep hini eo an holl wirioù ha frankizioù embannet en disklêriadur-mañ, hep ket a ziforc'h, a ouenn, a liv, a reizh, a yezh, a veno politikel pe a veno all, a orin broadel pe gevredigezhel, a leve, a c'hanedigezh pe a natur all. Ouzhpenn-se ne vo graet diforc'h ebet hervez statud politikel, lezennel pe etrevroadel, arvro pe an dachenn-vro emañ an den dindan he lezenn, pe dizalc'h pe dindan verezeh e ve, diemren pe bevennet hec'h aotrouniezh en ur stumm bennak. ", 3);
    	Assert.assertEquals("br", langFound);
    }
    
    public void testCatalan1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Tots els éssers humans neixen lliures i iguals en dignitat i en drets. Són dotats de raó i de consciència, i han de comportar-se fraternalment els uns amb els altres.", 3);
    	Assert.assertEquals("ca", langFound);
    }    
    
    public void testCatalan2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Includes l'estatut, an elided article with an apostrophe, which the Romance samples
    	// share. The answer must still be ca and not fr or es.
    	String langFound = processor.findLanguageAsString("Tothom té tots els drets i llibertats proclamats en aquesta Declaració, sense cap distinció de raça, color, sexe, llengua, religió, opinió política o de qualsevol altra mena, origen nacional o social, fortuna, naixement o altra condició. A més, no es farà cap distinció basada en l'estatut polític, jurídic o internacional del país o del territori al qual pertanyi una persona, tant si és independent com si està sota administració fiduciària, si no és autònom, o està sota qualsevol altra limitació de sobirania. ", 3);
    	Assert.assertEquals("ca", langFound);
    }
    
    /**
     * Uses simplified Han characters. Unlike the other samples, there are no word boundaries in
     * the underlying script.
     */
    public void testChinese1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Every character is separated by a space, so each Han character stands as its own token.
    	// The zh answer must hold with this spacing.
    	String langFound = processor.findLanguageAsString("第 一 条 人 人 生 而 自 由, 在 尊 严 和 权 利 上 一 律 平 等。 他 们 赋 有 理 性 和 良 心, 并 应 以 兄 弟 关 系 的 精 神 相 对 待。", 3);
    	Assert.assertEquals("zh", langFound);
    }
    
    public void testChinese2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The long passage mixes ideographic commas and full stops (、 and 。) with ASCII commas.
    	// All of them pass through the same call without any pre-cleaning.
    	String langFound = processor.findLanguageAsString("人 人 有 资 格 享 有 本 宣 言 所 载 的 一 切 权 利 和 自 由, 不 分 种 族、 肤 色、 性 别、 语 言、 宗 教、 政 治 或 其 他 见 解、 国 籍 或 社 会 出 身、 财 产、 出 生 或 其 他 身 分 等 任 何 区 别。并 且 不 得 因 一 人 所 属 的 国 家 或 领 土 的 政 治 的、 行 政 的 或 者 国 际 的 地 位 之 不 同 而 有 所 区 别, 无 论 该 领 土 是 独 立 领 土、 托 管 领 土、 非 自 治 领 土 或 者 处 于 其 他 任 何 主 权 受 限 制 的 情 况 之 下。 ", 3);
    	Assert.assertEquals("zh", langFound);
    }
    
    /**
     * Croatian is close to Slovenian, which is also tested. As with most languages here, only the
     * exact code hr passes, because no alias mapping is applied.
     */
    public void testCroatian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Sva ljudska bića raćaju se slobodna i jednaka u dostojanstvu i pravima. Ona su obdarena razumom i sviješću i treba da jedno prema drugome postupaju u duhu bratstva.", 3);
    	Assert.assertEquals("hr", langFound);
    }
    
    public void testCroatian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Svakome su dostupna sva prava i slobode navedene u ovoj Deklaraciji bez razlike bilo koje vrste, kao što su rasa, boja, spol, jezik,vjera,politićko ili drugo mišljenje, nacionalno ili društveno porijeklo, imovina, roćenje ili drugi pravni poloćaj.Nadalje, ne smije se ćiniti bilo kakva razlika na osnovi politićkog, pravnog ili mećunarodnog poloćaja zemlje ili podrućja kojima neka osoba pripada, bilo da je to podrućje neovisno, pod starateljstvom,nesamoupravno, ili da se nalazi ma pod kojima drugim ogranićenjima suverenosti.", 3);
    	// The expected string is compared exactly, so sl, or any other related code, fails this
    	// test.
    	Assert.assertEquals("hr", langFound);
    }
    
    /**
     * Czech and Slovak form a close pair. Compare "Všichni lidé rodí se svobodní" here with
     * "Všetci ľudia sa rodia slobodní" in testSlovak1. The answer must be cs, not sk.
     */
    public void testCzech1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Všichni lidé rodí se svobodní a sobě rovní co do důstojnosti a práv. Jsou nadáni rozumem a svědomím a mají spolu jednat v duchu bratrství.", 3);
    	Assert.assertEquals("cs", langFound);
    }
    
    public void testCzech2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The long Czech passage contains letters such as ř and ů, which do not appear in the
    	// Slovak samples. It still has to score cs above sk.
    	String langFound = processor.findLanguageAsString("Každý má všechna práva a všechny svobody, stanovené touto deklarací, bez jakéhokoli rozlišování, zejména podle rasy, barvy, pohlaví, jazyka, nábozenství, politického nebo jiného smýšlení, národnostního nebo sociálního původu, majetku, rodu nebo jiného postavení. Žádný rozdíl nebude dále činěn z důvodu politického, právního nebo mezinárodního postavení země nebo území, k nimž určitá osoba přísluší, ať jde o zemi nebo území nezávislé nebo pod poručenstvím, nesamosprávné nebo podrobené jakémukoli jinému omezení suverenity. ", 3);
    	Assert.assertEquals("cs", langFound);
    }
    
    /**
     * Danish and Norwegian samples nearly match word for word. Both short passages open with "Alle
     * mennesker er født frie og", so only the words that follow can separate da from no.
     */
    public void testDanish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Alle mennesker er født frie og lige i værdighed og rettigheder. De er udstyret med fornuft og samvittighed, og de bør handle mod hverandre i en broderskabets ånd.", 3);
    	Assert.assertEquals("da", langFound);
    }
    
    public void testDanish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The first words, "Enhver har krav på alle de", are the same as in testNorwegian2. Only
    	// spelling differences later in the text, such as rettigheder and friheder here against
    	// rettigheter and friheter there, can decide between da and no.
    	String langFound = processor.findLanguageAsString("Enhver har krav på alle de rettigheder og friheder, som nævnes i denne erklæring, uden forskelsbehandling af nogen art, f. eks. på grund af race, farve, køn, sprog, religion, politisk eller anden anskuelse, national eller social oprindelse, formueforhold, fødsel eller anden samfundsmæssig stilling. Der skal heller ikke gøres nogen forskel på grund af det lands eller områdes jurisdiktionsforhold eller politiske eller internationale stilling, til hvilket en person hører, hvadenten dette område er uafhængigt, under formynderskab eller er et ikke selvstyrende område, eller dets suverænitet på anden måde er begrænset. ", 3);
    	Assert.assertEquals("da", langFound);
    }
    
    /**
     * Dutch is close to German. "Alle mensen worden vrij" here against "Alle Menschen sind frei"
     * in testGerman1. The answer must be nl.
     */
    public void testDutch1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Contains the Dutch digraphs ij and oe, in vrij and broederschap, but no accented
    	// letters. Any decision has to come from letter sequences.
    	String langFound = processor.findLanguageAsString("Alle mensen worden vrij en gelijk in waardigheid en rechten geboren. Zij zijn begiftigd met verstand en geweten, en behoren zich jegens elkander in een geest van broederschap te gedragen.", 3);
    	Assert.assertEquals("nl", langFound);
    }
    
    public void testDutch2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Een ieder heeft aanspraak op alle rechten en vrijheden, in deze Verklaring opgesomd, zonder enig onderscheid van welke aard ook, zoals ras, kleur, geslacht, taal, godsdienst, politieke of andere overtuiging, nationale of maatschappelijke afkomst, eigendom, geboorte of andere status. Verder zal geen onderscheid worden gemaakt naar de politieke, juridische of internationale status van het land of gebied, waartoe iemand behoort, onverschillig of het een onafhankelijk, trust-, of niet-zelfbesturend gebied betreft, dan wel of er een andere beperking van de soevereiniteit bestaat. ", 3);
    	Assert.assertEquals("nl", langFound);
    }
    
    /**
     * The short English passage is plain ASCII, so no diacritic helps. All the same, two sentences
     * of this length must give a firm en.
     */
    public void testEnglish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("All human beings are born free and equal in dignity and rights. They are endowed with reason and conscience and should act towards one another in a spirit of brotherhood.", 3);
    	Assert.assertEquals("en", langFound);
    }
    
    public void testEnglish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Contains non-self-governing, a word joined by hyphens, and ends with a space. Neither
    	// may change the answer.
    	String langFound = processor.findLanguageAsString("Everyone is entitled to all the rights and freedoms set forth in this Declaration, without distinction of any kind, such as race, colour, sex, language, religion, political or other opinion, national or social origin, property, birth or other status. Furthermore, no distinction shall be made on the basis of the political, jurisdictional or international status of the country or territory to which a person belongs, whether it be independent, trust, non-self-governing or under any other limitation of sovereignty. ", 3);
    	Assert.assertEquals("en", langFound);
    }
    
    /**
     * Checks the opposite case to the other tests: for a greeting this short, the identifier must
     * give no answer at all instead of a guess.
     */
    public void testEnglishShort()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Six short words, one of them a name, with a standalone exclamation mark. The same cap of
    	// 3 is used as in every other single-text test.
    	String langFound = processor.findLanguageAsString("Hello world ! My name is Roderick", 3);
    	// An empty string is the expected answer. So a result of en for this input would fail,
    	// just as a wrong code would.
    	Assert.assertEquals("", langFound);
    }
    
    /**
     * Contains the circumflexed ĉ and the breve ŭ, in Ĉiuj and laŭ, with the rest in ordinary
     * Latin letters. The answer must be eo.
     */
    public void testEsperanto1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Ĉiuj homoj estas denaske liberaj kaj egalaj laŭ digno kaj rajtoj. Ili posedas racion kaj konsciencon, kaj devus konduti unu al alia en spirito de frateco.", 3);
    	Assert.assertEquals("eo", langFound);
    }
    
    public void testEsperanto2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Ĉiuj rajtoj kaj liberecoj difinitaj en tiu ĉi Deklaracio validas same por ĉiuj homoj, sen kia ajn diferencigo, ĉu laŭ raso, haŭtkoloro, sekso, lingvo, religio, politika aŭ alia opinio, nacia aŭ socia deveno, posedaĵoj, naskiĝo aŭ alia stato. Plie, nenia diferencigo estu farata surbaze de la politika, jurisdikcia aŭ internacia pozicio de la lando aŭ teritorio, al kiu apartenas la koncerna persono, senkonsidere ĉu ĝi estas sendependa, sub kuratoreco, ne-sinreganta aŭ sub kia ajn alia limigo de la suvereneco.", 3);
    	Assert.assertEquals("eo", langFound);
    }
    
    /**
     * Estonian and Finnish are related, so both short samples share long vowel runs. Only the
     * exact code et passes here, and only fi passes in the Finnish tests.
     */
    public void testEstonian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Kõik inimesed sünnivad vabadena ja võrdsetena oma väärikuselt ja õigustelt. Neile on antud mõistus ja südametunnistus ja nende suhtumist üksteisesse peab kandma vendluse vaim.", 3);
    	Assert.assertEquals("et", langFound);
    }
    
    public void testEstonian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Igal inimesel peavad olema kõik käesoleva deklaratsiooniga välja kuulutatud õigused ja vabadused, olenemata rassist, nahavärvusest, soost, usulisest, poliitilisest või muudest veendumustest, rahvuslikust või sotsiaalsest päritolust, varanduslikust, seisuslikust või muust seisundist. Lisaks sellele ei tohi inimeste vahel vahet teha riigi või territooriumi poliitilise, õigusliku või rahvusvahelise seisundi põhjal, olenemata sellest, kas territoorium, mille kodanik ollakse, on sõltumatu, hooldusalune või mõnel muul viisil oma suveräänsuses piiratud.", 3);
    	Assert.assertEquals("et", langFound);
    }
    
    /**
     * Doubled vowels and ä occur here much as they do in the Estonian sample. The answer must be
     * fi, not et.
     */
    public void testFinnish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Kaikki ihmiset syntyvät vapaina ja tasavertaisina arvoltaan ja oikeuksiltaan. Heille on annettu järki ja omatunto, ja heidän on toimittava toisiaan kohtaan veljeyden hengessä.", 3);
    	Assert.assertEquals("fi", langFound);
    }
    
    public void testFinnish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Jokainen on oikeutettu kaikkiin tässä julistuksessa esitettyihin oikeuksiin ja vapauksiin ilman minkäänlaista rotuun, väriin, sukupuoleen, kieleen, uskontoon, poliittiseen tai muuhun mielipiteeseen, kansalliseen tai yhteiskunnalliseen alkuperään, omaisuuteen, syntyperään tai muuhun tekijään perustuvaa erotusta. Mitään erotusta ei myöskään pidä tehdä sen maan tai alueen valtiollisen, hallinnollisen tai kansainvälisen aseman perusteella, johon henkilö kuuluu, olipa tämä alue itsenäinen, huoltohallinnossa, itsehallintoa vailla tai täysivaltaisuudeltaan minkä tahansa muun rajoituksen alainen. ", 3);
    	Assert.assertEquals("fi", langFound);
    }
    
    /**
     * Uses ê and é in êtres and égaux. This full-length French passage must give fr, unlike the
     * three-word greeting in testFrenchShort.
     */
    public void testFrench1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Tous les êtres humains naissent libres et égaux en dignité et en droits. Ils sont doués de raison et de conscience et doivent agir les uns envers les autres dans un esprit de fraternité.", 3);
    	Assert.assertEquals("fr", langFound);
    }
    
    public void testFrench2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Chacun peut se prévaloir de tous les droits et de toutes les libertés proclamés dans la présente Déclaration, sans distinction aucune, notamment de race, de couleur, de sexe, de langue, de religion, d'opinion politique ou de toute autre opinion, d'origine nationale ou sociale, de fortune, de naissance ou de toute autre situation. De plus, il ne sera fait aucune distinction fondée sur le statut politique, juridique ou international du pays ou du territoire dont une personne est ressortissante, que ce pays ou territoire soit indépendant, sous tutelle, non autonome ou soumis à une limitation quelconque de souveraineté. ", 3);
    	Assert.assertEquals("fr", langFound);
    }
    
    /**
     * The French counterpart of testEnglishShort: a greeting too short to identify.
     */
    public void testFrenchShort()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Three words, all French. The expected result is still an empty string, so having correct
    	// vocabulary alone is not enough to get a code back.
    	String langFound = processor.findLanguageAsString("Bonjour tous le monde", 3);
    	Assert.assertEquals("", langFound);
    }
    
    /**
     * Written in Georgian script, which no other sample here uses. Georgian is one of only two
     * languages with a single test.
     */
    public void testGeorgian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("ყველა ადამიანი იბადება თავისუფალი და თანასწორი თავისი ღირსებითა და უფლებებით. მათ მინიჭებული აქვთ გონება და სინდისი და ერთმანეთის მიმართ უნდა იქცეოდნენ ძმობის სულისკვეთებით.", 3);
    	Assert.assertEquals("ka", langFound);
    }
    
    /**
     * Contains ü and capitalised nouns. The answer must be de and not nl, which is close to it.
     */
    public void testGerman1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Alle Menschen sind frei und gleich an Würde und Rechten geboren. Sie sind mit Vernunft und Gewissen begabt und sollen einander im Geist der Brüderlichkeit begegnen.", 3);
    	Assert.assertEquals("de", langFound);
    }
    
    public void testGerman2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Jeder hat Anspruch auf die in dieser Erklärung verkündeten Rechte und Freiheiten ohne irgendeinen Unterschied, etwa nach Rasse, Hautfarbe, Geschlecht, Sprache, Religion, politischer oder sonstiger Überzeugung, nationaler oder sozialer Herkunft, Vermögen, Geburt oder sonstigem Stand. Des weiteren darf kein Unterschied gemacht werden auf Grund der politischen, rechtlichen oder internationalen Stellung des Landes oder Gebiets, dem eine Person angehört, gleichgültig ob dieses unabhängig ist, unter Treuhandschaft steht, keine Selbstregierung besitzt oder sonst in seiner Souveränität eingeschränkt ist. ", 3);
    	Assert.assertEquals("de", langFound);
    }
    
    /**
     * Greek script. The passage starts with an apostrophe before the first letter, so a leading
     * non-letter character is part of the input.
     */
    public void testGreek1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("'Ολοι οι άνθρωποι γεννιούνται ελεύθεροι και ίσοι στην αξιοπρέπεια και τα δικαιώματα. Είναι προικισμένοι με λογική και συνείδηση, και οφείλουν να συμπεριφέρονται μεταξύ τους με πνεύμα αδελφοσύνης.", 3);
    	Assert.assertEquals("el", langFound);
    }
    
    public void testGreek2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The long Greek passage uses accented lowercase vowels throughout, such as ά and ί. It
    	// still has to give el.
    	String langFound = processor.findLanguageAsString("Κάθε άνθρωπος δικαιούται να επικαλείται όλα τα δικαιώματα και όλες τις ελευθερίες που προκηρύσσει η παρούσα Διακήρυξη, χωρίς καμία απολύτως διάκριση, ειδικότερα ως προς τη φυλή, το χρώμα, το φύλο, τη γλώσσα, τις θρησκείες, τις πολιτικές ή οποιεσδήποτε άλλες πεποιθήσεις, την εθνική ή κοινωνική καταγωγή, την περιουσία, τη γέννηση ή οποιαδήποτε άλλη κατάσταση. Δεν θα μπορεί ακόμα να γίνεται καμία διάκριση εξαιτίας του πολιτικού, νομικού ή διεθνούς καθεστώτος της χώρας από την οποία προέρχεται κανείς, είτε πρόκειται για χώρα ή εδαφική περιοχή ανεξάρτητη, υπό κηδεμονία ή υπεξουσία, ή που βρίσκεται υπό οποιονδήποτε άλλον περιορισμό κυριαρχίας.", 3);
    	Assert.assertEquals("el", langFound);
    }
    
    /**
     * Right-to-left like Arabic, but in a different script. The two must not be confused, and he
     * must be the answer here.
     */
    public void testHebrew1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("כל בני האדם נולדו בני חורין ושווים בערכם ובזכויותיהם. כולם חוננו בתבונה ובמצפון, לפיכך חובה עליהם לנהג איש ברעהו ברוח של אחוה", 3);
    	Assert.assertEquals("he", langFound);
    }
    
    public void testHebrew2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("כל בני האדם נולדו בני חורין ושווים בערכם ובזכויותיהם. כולם חוננו בתבונה ובמצפון, לפיכך חובה עליהם לנהג איש ברעהו ברוח של אחוה", 3);
    	Assert.assertEquals("he", langFound);
    }    
    
    /**
     * Hungarian is related to Finnish and Estonian, but it is written with its own set of accents.
     * The answer must be hu.
     */
    public void testHungarian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Minden emberi lény szabadon születik és egyenlő méltósága és joga van. Az emberek, ésszel és lelkiismerettel bírván, egymással szemben testvéri szellemben kell hogy viseltessenek.", 3);
    	Assert.assertEquals("hu", langFound);
    }
    
    public void testHungarian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Mindenki, bármely megkülönböztetésre, nevezetesen fajra, színre, nemre, nyelvre, vallásra, politikai vagy bármely más véleményre, nemzeti vagy társadalmi eredetre, vagyonra, születésre, vagy bármely más körülményre való tekintet nélkül hivatkozhat a jelen Nyilatkozatban kinyilvánított összes jogokra és szabadságokra. Ezenfelül nem lehet semmiféle megkülönböztetést tenni annak az országnak, vagy területnek politikai, jogi vagy nemzetközi helyzete alapján sem, amelynek a személy állampolgára, aszerint, hogy az illető ország vagy terület független, gyámság alatt áll, nem autonóm vagy szuverenitása bármely vonatkozásban korlátozott.", 3);
    	Assert.assertEquals("hu", langFound);
    }    
    
    /**
     * Contains þ, ð and æ, in samvizku, bróðurlega and gæddir, along with acute vowels. The answer
     * must be is, not da or no.
     */
    public void testIcelandic1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Hver maður er borinn frjáls og jafn öðrum að virðingu og réttindum. Menn eru gæddir vitsmunum og samvizku, og ber þeim að breyta bróðurlega hverjum við annan.", 3);
    	Assert.assertEquals("is", langFound);
    }    
    
    public void testIcelandic2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Hver maður skal eiga kröfu á réttindum þeim og því frjálsræði, sem fólgin eru í yfirlýsingu þessari, og skal þar engan greinarmun gera vegna kynþáttar, litarháttar, kynferðis, tungu, trúar, stjórnmálaskoðana eða annarra skoðana, þjóðernis, uppruna, eigna, ætternis eða annarra aðstæðna. Eigi má heldur gera greinarmun á mönnum fyrir sakir stjórnskipulags lands þeirra eða landsvæðis, þjóðréttarstöðu þess eða lögsögu yfir því, hvort sem landið er sjálfstætt ríki, umráðasvæði, sjálfstjórnarlaust eða á annan hátt háð takmörkunum á fullveldi sínu. ", 3);
    	Assert.assertEquals("is", langFound);
    }    
    
    /**
     * Indonesian and Malay form the closest pair tested. "Semua orang dilahirkan merdeka" here
     * against "Semua manusia dilahirkan bebas" in testMalay1.
     */
    public void testIndonesian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Semua orang dilahirkan merdeka dan mempunyai martabat dan hak-hak yang sama. Mereka dikaruniai akal dan hati nurani dan hendaknya bergaul satu sama lain dalam semangat persaudaraan.", 3);
    	// Malay and Indonesian are close enough to be accepted as the same answer
    	if ("ms".equals(langFound))
    		langFound = "id";
    	
    	Assert.assertEquals("id", langFound);
    }    
    
    public void testIndonesian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Setiap orang berhak atas semua hak dan kebebasan-kebebasan yang tercantum di dalam Pernyataan ini tanpa perkecualian apapun, seperti ras, warna kulit, jenis kelamin, bahasa, agama, politik atau pendapat yang berlainan, asal mula kebangsaan atau kemasyarakatan, hak milik, kelahiran ataupun kedudukan lain. Di samping itu, tidak diperbolehkan melakukan perbedaan atas dasar kedudukan politik, hukum atau kedudukan internasional dari negara atau daerah dari mana seseorang berasal, baik dari negara yang merdeka, yang berbentuk wilayah-wilayah perwalian, jajahan atau yang berada di bawah batasan kedaulatan yang lain. ", 3);
    	// Applies the same Malay-to-Indonesian mapping as testIndonesian1. Any result other than
    	// id or ms, including an empty string, still fails the assertion below.
    	if ("ms".equals(langFound))
    		langFound = "id";
    	
    	// After the mapping, the assertion accepts exactly two raw results: id and ms.
    	Assert.assertEquals("id", langFound);
    }    
 
    /**
     * Italian sits next to the other Romance samples. "Tutti gli esseri umani nascono liberi" must
     * give it rather than es, pt or ca.
     */
    public void testItalian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Tutti gli esseri umani nascono liberi ed eguali in dignità e diritti. Essi sono dotati di ragione e di coscienza e devono agire gli uni verso gli altri in spirito di fratellanza.", 3);
    	Assert.assertEquals("it", langFound);
    }
    
    public void testItalian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Ad ogni individuo spettano tutti i diritti e tutte le libertà enunciate nella presente Dichiarazione, senza distinzione alcuna, per ragioni di razza, di colore, di sesso, di lingua, di religione, di opinione politica o di altro genere, di origine nazionale o sociale, di ricchezza, di nascita o di altra condizione. Nessuna distinzione sarà inoltre stabilita sulla base dello statuto politico, giuridico o internazionale del paese o del territorio cui una persona appartiene, sia indipendente, o sottoposto ad amministrazione fiduciaria o non autonomo, o soggetto a qualsiasi limitazione di sovranità.", 3);
    	Assert.assertEquals("it", langFound);
    }
 
    /**
     * One of three Celtic samples, with accented vowels (fada) such as á and í. The answer must be
     * ga, not br or cy.
     */
    public void testIrish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Saoláitear na daoine uile saor agus comhionann ina ndínit agus ina gcearta. Tá bauidh an réasúin agus an choinsiasa acu agus dlíd iad féin d'iompar de mheon bhrthreachais i leith a chéile.", 3);
    	Assert.assertEquals("ga", langFound);
    }

    public void testIrish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Tá teideal ag gach uile dhuine chun na gceart agus na saoirsí go léir atá leagtha amach sa Dearthú seo, gan idirdhealú dáon tsaghas, go háirithe maidir le cine, dath, gnéas, teanga, creideamh, tuairim pholitíochta nó tuarim eile, bunadh náisiúnta nó sóisilach, maoin, breith nó céimíocht eile, Fairis sin, ní déanfar aon idirdhealú ar fhoras no céimíochta poiliticiúla, dlínsiúla nó eadarnáisiúnta atá ag an tír nó an chríoch len mbaineann duine, pé acu críoch neamhspleách, críoch iontaobhais, nó críoch gan rialtas dúchais í, nó críoch a bhfuil aon teoranta eile ar a ceannasacht. ", 3);
    	Assert.assertEquals("ga", langFound);
    }
  
    /**
     * Mixes hiragana with Han characters that also appear in the Chinese samples. The answer must
     * be ja, not zh.
     */
    public void testJapanese1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The kana in the text, for example すべての, never occur in the Chinese samples. The shared
    	// kanji must not pull the result toward zh.
    	String langFound = processor.findLanguageAsString("すべての人間は、生まれながらにして自由であり、かつ、尊厳と権利と について平等である。人間は、理性と良心とを授けられており、互いに同 胞の精神をもって行動しなければならない。", 3);
    	Assert.assertEquals("ja", langFound);
    }    
    
    public void testJapanese2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("すべて人は、人種、皮膚の色、性、言語、宗教、政治上その他の意見、国民的もしくは社会的出身、財産、門地その他の地位又はこれに類するいかなる自由による差別をも受けることなく、この宣言に掲げるすべての権利と自由とを享有することができる。さらに、個人の属する国又は地域が独立国であると、信託統治地域であると、非自治地域であると、又は他のなんらかの主権制限の下にあるとを問わず、その国又は地域の政治上、管轄上又は国際上の地位に基ずくいかなる差別もしてはならない。", 3);
    	Assert.assertEquals("ja", langFound);
    }
    
	/**
	 * Hangul text with spaces between words, unlike the Chinese and Japanese samples, which have
	 * no word spacing of their own.
	 */
	public void testKorean1()
	{
		LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
		LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
		// Ends with a full stop after Hangul. The answer must be ko.
		String langFound = processor.findLanguageAsString("모든 인간은 태어날 때부터 자유로우며 그 존엄과 권리에 있어 동등하다. 인간은 천부적으로 이성과 양심을 부여받았으며 서로 형제애의 정신으로 행동하여야 한다.", 3);
		Assert.assertEquals("ko", langFound);		
	}
    
	public void testKorean2()
	{
		LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
		LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
		String langFound = processor.findLanguageAsString("모든 사람은 인종, 피부색, 성, 언어, 종교, 정치적 또는 기타의 견해, 민족적 또는 사회적 출신, 재산, 출생 또는 기타의 신분과 같은 어떠한 종류의 차별이 없이, 이 선언에 규정된 모든 권리와 자유를 향유할 자격이 있다 . 더 나아가 개인이 속한 국가 또는 영토가 독립국 , 신탁통치지역 , 비자치지역이거나 또는 주권에 대한 여타의 제약을 받느냐에 관계없이 , 그 국가 또는 영토의 정치적, 법적 또는 국제적 지위에 근거하여 차별이 있어서는 아니된다 .", 3);
		Assert.assertEquals("ko", langFound);		
	}
    
    /**
     * Latin in plain ASCII. It must not be taken for its Romance descendants, such as it, which
     * are loaded alongside it.
     */
    public void testLatin1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Omnes homines liberi aequique dignitate atque juribus nascuntur. Ratione conscientiaque praediti sunt et alii erga alios cum fraternitate se gerere debent.", 3);
    	Assert.assertEquals("la", langFound);
    }
    
    public void testLatin2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Omnium hominum propria sunt quae iura et libertates in hac DECLARATIONE enuntiantur: generis,vultus, sexus, linguae, religionis, opinionis civilis, nullo discrimine atque sine natione divitiis loco discretis. Praeterea nullum discrimen statuetur civitatis forma et iuris aut gentium, regionis aut territorii cuius quidam est, sive ea regio aut territorium sui iuris est vel in administrationis fiduciariae dicione vel non liberum vel in cuiuslibet imperii modi potestate.", 3);
    	Assert.assertEquals("la", langFound);
    }
    
    /**
     * Latvian and Lithuanian are the Baltic pair. Latvian uses macron vowels such as ē and ī, in
     * cilvēki and brīvi, and the answer must be lv.
     */
    public void testLatvian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Visi cilvēki piedzimst brīvi un vienlīdzīgi savā pašcieņā un tiesībās. Viņi ir apveltīti ar saprātu un sirdsapziņu, un viņiem jāizturas citam pret citu brālības garā.", 3);
    	Assert.assertEquals("lv", langFound);
    }
    
    public void testLatvian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Ikvienam ir tiesìbas uz visâm øajâ Deklarâcijâ pasludinâtajâm tiesìbâm un brìvìbâm, bez jebkâda veida atøæirìbas pèc rases, âdas krâsas, dzimuma, valodas, reliåijas, politiskâs vai citas pârliecìbas, nacionâlâs vai sociâlâs izcelsmes, mantiskâ stâvokêa, dzimøanas vai cita statusa. Turklât nedrìkst noteikt nekâdu atøæirìbu pèc tâs valsts vai teritorijas, politiskâ, tiesiskâ vai starptautiskâ statusa, pie kuras cilvèks pieder neatkarìgi no tâ, vai øì teritorija ir neatkarìga, aizbildnìbâ esoøa, bez paøpârvaldes vai kaut kâ citâdi ierobeýota savâ suverenitâtè.", 3);
    	Assert.assertEquals("lv", langFound);
    }    
    
    /**
     * Lithuanian uses ė, ū and ą, in teisėmis, lygūs and sąžinė. It must give lt and not lv.
     */
    public void testLithuanian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Visi žmonės gimsta laisvi ir lygūs savo orumu ir teisėmis. Jiems suteiktas protas ir sąžinė ir jie turi elgtis vienas kito atžvilgiu kaip broliai.", 3);
    	Assert.assertEquals("lt", langFound);
    }
    
    public void testLithuanian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Kiekvienas žmogus gali naudotis visomis teisėmis ir laisvėmis, paskelbtomis šioje Deklaracijoje, be jokių skirtumų, tokių kaip rasė, odos spalva, lytis, kalba, religija, politiniai ar kitokie įsitikinimai, nacionalinė ar socialinė kilmė, turtinė, jo gimimo ar kokia nors kitokia padėtis. Be to, neturi būti daroma jokių skirtumų remiantis šalies ar teritorijos, kuriai priklauso žmogus, politiniu, teisiniu ar tarptautiniu statusu, dėl to, kad ši šalis ar teritorija yra nepriklausoma, globojama, nesavavaldi ar kaip nors kitaip apribotas jos suverenitetas.", 3);
    	Assert.assertEquals("lt", langFound);
    }    
    
    /**
     * The Malay counterpart of the Indonesian tests. It is plain ASCII with no accents.
     */
    public void testMalay1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Semua manusia dilahirkan bebas dan samarata dari segi kemuliaan dan hak-hak. Mereka mempunyai pemikiran dan perasaan hati dan hendaklah bertindak di antara satu sama lain dengan semangat persaudaraan.", 3);
    	// No reverse mapping is applied here, so id fails this test even though testIndonesian1
    	// accepts ms.
    	Assert.assertEquals("ms", langFound);
    }    
   
    public void testMalay2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Setiap orang adalah berhak kepada semua hak-hak dan kebebasan yang termaktub dalam Perisytiharan ini, tanpa sebarang apa jua pembezaan, seperti bangsa, warna kulit, jantina, bahasa, ugama, faham politik atau lain-lain fahaman, asal-usul bangsa keturunan atau sosial harta-benda, kelahiran atau apa-apa taraf lain. Seterusnya, tiada sebarang pembezaan boleh dibuat berasaskan pada taraf politik atau bidangkuasa ataupun antarabangsa sesebuah negara atau wilayah datangnya seseorang itu, sama ianya merdeka, beraùanah, tanpa pemerintahan sendiri atau berada di bawah apa-apa sekatan kedaulatan lainnya. ", 3);
    	Assert.assertEquals("ms", langFound);
    }
    
    /**
     * Contains ħ and ġ and the digraph għ, alongside Italian-like words such as dinjità. The
     * answer must be mt, not it.
     */
    public void testMaltese1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Il-bnedmin kollha jitwieldu ħielsa u ugwali fid-dinjità u d-drittijiet. Huma mogħnija bir-raġuni u bil-kuxjenza u għandhom iġibu ruħhom ma' xulxin bi spirtu ta' aħwa.", 3);
    	Assert.assertEquals("mt", langFound);
    }    
    
    public void testMaltese2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Kulħadd hu intitolat għal dawn il-jeddijiet u l-libertajiet imxandra f'din l-Istqarrija, bla ebda għażla, bħal ta' razza, lewn, sess, ilsien, reliġjon, opinjoni politika jew kull opinjoni oħra, oriġini nazzjonali jew soċjali, proprjetà, twelid jew kull qagħda oħra. Mhux biss, iżda l-ebda għażla m'għandha ssir fuq bażi tal-qagħda politika, ġuridika jew internazzjonali tal-pajjiż jew territorju li minnu tiġi l-persuna kemm jekk ikun indipendenti, kemm jekk ikun fdat lil xi pajjiż ieħor, m'għandux gvem tiegħu jew għandu xi limiti oħra fis-sovranitŕ tiegħu. ", 3);
    	Assert.assertEquals("mt", langFound);
    }
    
    /**
     * Starts with the same five words as testDanish1. The later words, such as menneskeverd and
     * utstyrt, are what remain to tell no from da.
     */
    public void testNorwegian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Alle mennesker er født frie og med samme menneskeverd og menneskerettigheter. De er utstyrt med fornuft og samvittighet og bør handle mot hverandre i brorskapets ånd.", 3);
    	Assert.assertEquals("no", langFound);
    }    
    
    public void testNorwegian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Shares its opening with testDanish2 but uses the -er endings rettigheter and friheter.
    	// The answer must be no.
    	String langFound = processor.findLanguageAsString("Enhver har krav på alle de rettigheter og friheter som er nevnt i denne erklæring, uten forskjell av noen art, f. eks. på grunn av rase, farge, kjønn, språk, religion, politisk eller annen oppfatning, nasjonal eller sosial opprinnelse eiendom, fødsel eller annet forhold. Det skal heller ikke gjøres noen forskjell på grunn av den politiske, rettslige eller internasjonale stilling som innehas av det land eller det område en person hører til, enten landet er uavhengig, står under tilsyn, er ikke-selvstyrende, eller på annen måte har begrenset suverenitet. ", 3);
    	Assert.assertEquals("no", langFound);
    }
    
    /**
     * Contains ą, ę and ł, in rodzą, względem and ł-bearing forms. The answer must be pl.
     */
    public void testPolish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Wszyscy ludzie rodzą się wolni i równi pod względem swej godności i swych praw. Są oni obdarzeni rozumem i sumieniem i powinni postępować wobec innych w duchu braterstwa.", 3);
    	Assert.assertEquals("pl", langFound);
    }
    
    public void testPolish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Każdy człowiek posiada wszystkie prawa i wolności zawarte w niniejszej Deklaracji bez względu na jakiekolwiek różnice rasy, koloru, płci, języka, wyznania, poglądów politycznych i innych, narodowości, pochodzenia społecznego, majątku, urodzenia lub jakiegokolwiek innego stanu. Nie wolno ponadto czynić żadnej różnicy w zależności od sytuacji politycznej, prawnej lub międzynarodowej kraju lub obszaru, do którego dana osoba przynależy, bez względu na to, czy dany kraj lub obszar jest niepodległy, czy też podlega systemowi powiernictwa, nie rządzi się samodzielnie lub jest w jakikolwiek sposób ograniczony w swej niepodległości.", 3);
    	Assert.assertEquals("pl", langFound);
    }    
    
    public void testPortuguese1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The only differences from the Spanish opening are small, for example os against los and
    	// nascem against nacen. The later words and ã in razão must tip the result to pt.
    	String langFound = processor.findLanguageAsString("Todos os seres humanos nascem livres e iguais em dignidade e em direitos. Dotados de razão e de consciência, devem agir uns para com os outros em espírito de fraternidade.", 3);
    	Assert.assertEquals("pt", langFound);
    }  
    
    public void testPortuguese2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Todos os seres humanos podem invocar os direitos e as liberdades proclamados na presente Declaração, sem distinção alguma, nomeadamente de raça, de cor, de sexo, de língua, de religião, de opinião política ou outra, de origem nacional ou social, de fortuna, de nascimento ou de qualquer outra situação. Além disso, não será feita nenhuma distinção fundada no estatuto político, jurídico ou internacional do país ou do território da naturalidade da pessoa, seja esse país ou território independente, sob tutela, autônomo ou sujeito a alguma limitação de soberania.", 3);
    	Assert.assertEquals("pt", langFound);
    }  
    
    /**
     * Uses the cedilla forms ţ and ş along with ă and î. The answer must be ro.
     */
    public void testRomanian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Toate fiinţele umane se nasc libere şi egale în demnitate şi în drepturi. Ele sunt înzestrate cu raţiune şi conştiinţă şi trebuie să se comporte unele faţă de altele în spiritul fraternităţii.", 3);
    	Assert.assertEquals("ro", langFound);
    }
    
    public void testRomanian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Fiecare om se poate prevala de toate drepturile şi libertăţile proclamate în prezenta Declaraţie fără nici un fel de deosebire ca, de pildă, deosebirea de rasă, culoare, sex, limbă, religie, opinie politică sau orice altă opinie, de origine naţională sau socială, avere, naştere sau orice alte împrejurări. În afară de aceasta, nu se va face nici o deosebire după statutul politic, juridic sau internaţional al ţării sau al teritoriului de care ţine o persoană, fie că această ţară sau teritoriu sînt independente, sub tutelă, neautonome sau supuse vreunei alte limitări a suveranităte.", 3);
    	Assert.assertEquals("ro", langFound);
    }    
 
    /**
     * Russian and Ukrainian open almost the same way: "Все люди рождаются" here against "Всі люди
     * народжуються" in testUkrainian1.
     */
    public void testRussian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The answer must be ru. Letters such as ы, in свободными, do not appear in the Ukrainian
    	// samples.
    	String langFound = processor.findLanguageAsString("Все люди рождаются свободными и равными в своем достоинстве и правах. Они наделены разумом и совестью и должны поступать в отношении друг друга в духе братства.", 3);
    	Assert.assertEquals("ru", langFound);
    }    
   
    public void testRussian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Каждый человек должен обладать всеми правами и всеми свободами, провозглашенными настоящей Декларацией, без какого бы то ни было различия, как-то в отношении расы, цвета кожи, пола, языка, религии, политических или иных убеждений, национального или социального происхождения, имущественного, сословного или иного положения. Кроме того, не должно проводиться никакого различия на основе политического, правового или международного статуса страны или территории, к которой человек принадлежит, независимо от того, является ли эта территория независимой, подопечной, несамоуправляющейся или как-либо иначе ограниченной в своем суверенитете.", 3);
    	Assert.assertEquals("ru", langFound);
    }    
 
    /**
     * The Slovak counterpart of testCzech1, with ľ and ô-free spelling. Note the space before a
     * comma, in "rovní ,", which is also part of the input.
     */
    public void testSlovak1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Všetci ľudia sa rodia slobodní a sebe rovní , čo sa týka ich dostojnosti a práv. Sú obdarení rozumom a majú navzájom jednať v bratskom duchu.", 3);
    	Assert.assertEquals("sk", langFound);
    }    
 
    public void testSlovak2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Každý má všetky práva a všetky slobody, vyhlásené v tejto deklarácii, bez hociakého rozlišovania najma pod ľa rasy, farby, pohlavia, jazyka, náboženstva, politického alebo iného smýšľania, národnostného alebo sociálneho povodu, majetku, rodu alebo iného postavenia Žiaden rozdiel sa nebude robiť na podklade politického, právneho alebo nedzinárodného postavenia krajiny alebo územia, ku ktorému osoba prí sluší, či je to krajina alebo územie nezávislé alebo pod poručenstvom, nesamosprávne alebo podrobené hociakému inému obmedzeniu suverenity.", 3);
    	Assert.assertEquals("sk", langFound);
    }    
    
    /**
     * Slovenian lies close to Croatian, which is also tested. The answer must be sl, not hr.
     */
    public void testSlovenian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Vsi ljudje se rodilo svobodni in imajo enako dostojanstvo in enake pravice. Obdarjeni so z razumom in vestjo in bi morali ravnati grug z grugim kakor bratje.", 3);
    	Assert.assertEquals("sl", langFound);
    }    
    
    public void testSlovenian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Vsakdo je upravičen do uživanja vseh pravic in svoboščin, ki so razglašene s to Declaracijo, ne glede na raso, barvo, spol, jezik, vero, politično ali drugo prepričanje, narodno ali socialno pripadnost, premoženje, rojstvo ali kakršnokoli drugo okoliščino. Nadalje ni dopustno nikakršno razlikovanje glede na politično ali pravno ureditev ali mednarodni položaj dežele ali ozemlja, ki mu kdo pripada, pa naj bo to ozemlje neodvisno, pod skrbništvom, nesamoupravno ali kakorkoli omejeno v svoji suverenosti.", 3);
    	Assert.assertEquals("sl", langFound);
    }
  
    /**
     * Spanish passage whose opening is nearly the same as the Portuguese and Catalan ones. The
     * answer must be es.
     */
    public void testSpanish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// Joins both sentences into one with "y," so the result comes from a single long run-on
    	// sentence.
    	String langFound = processor.findLanguageAsString("Todos los seres humanos nacen libres e iguales en dignidad y derechos y, dotados como están de razón y conciencia, deben comportarse fraternalmente los unos con los otros.", 3);
    	Assert.assertEquals("es", langFound);
    }    
 
    public void testSpanish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Toda persona tiene los derechos y libertades proclamados en esta Declaración, sin distinción alguna de raza, color, sexo, idioma, religión, opinión política o de cualquier otra índole, origen nacional o social, posición económica, nacimiento o cualquier otra condición. Además, no se hará distinción alguna fundada en la condición política, jurídica o internacional del país o territorio de cuya jurisdicción dependa una persona, tanto si se trata de un país independiente, como de un territorio bajo administración fiduciaria, no autónomo o sometido a cualquier otra limitación de soberanía. ", 3);
    	Assert.assertEquals("es", langFound);
    }    
    
    /**
     * Swahili in plain ASCII with no accented letters. The answer must be sw.
     */
    public void testSwahili1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Watu wote wamezaliwa huru, hadhi na haki zao ni sawa. Wote wamejaliwa akili na dhamiri, hivyo yapasa watendeane kindugu.", 3);
    	Assert.assertEquals("sw", langFound);
    }    
    
    public void testSwahili2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Kila mtu anastahili kuwa na haki zote na uhuru wote ambao umeelezwa katika Taarifa hii bila ubaguzi wo wote. Yaani bila kubaguana kwa rangi, taifa, wanaume kwa wanawake, dini, siasa, fikara, asili ya taifa la mtu, mali, kwa kizazi au kwa hali nyingine yo yote. Juu ya hayo usifanye ubaguzi kwa kutegemea siasa, utawala au kwa kutegemea uhusiano wa nchi fulani na mataifa mengine au nchi ya asili ya mtu, haidhuru nchi hiyo iwe inayojitawala, ya udhamini, isiyojitawala au inayotawaliwa na nchi nyingine kwa hali ya namna yo yote. ", 3);
    	Assert.assertEquals("sw", langFound);
    }
    
    /**
     * Swedish is close to Danish and Norwegian. "Alla människor är födda fria" must give sv
     * because of ä and ö, which those samples write as æ and ø.
     */
    public void testSwedish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Alla människor är födda fria och har lika värde och rättigheter. De är utrustade med förnuft och samvete och bör handla gentemot varandra i en anda av broderskap.", 3);
    	Assert.assertEquals("sv", langFound);
    }
    
    public void testSwedish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Envar är berättigad till alla de fri- och rättigheter, som uttalas i denna förklaring, utan åtskillnad av något slag, såsom ras, hudfärg, kön, språk, religion, politisk eller annan uppfattning, nationellt eller socialt ursprung, egendom, börd eller ställning i övrigt. Ingen åtskillnad må vidare göras på grund av den politiska, juridiska eller internationella ställning, som intages av det land eller område, till vilket en person hör, vare sig detta land eller område är oberoende, står under förvaltarskap, är icke-självstyrande eller är underkastat någon annan begränsning av sin suveränitet. ", 3);
    	Assert.assertEquals("sv", langFound);
    }
   
    /**
     * Contains the dotless ı and ğ and ş, in bakımından, doğarlar and eşit. The answer must be tr.
     */
    public void testTurkish1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Bütün insanlar hür, haysiyet ve haklar bakımından eşit doğarlar. Akıl ve vicdana sahiptirler ve birbirlerine karşı kardeşlik zihniyeti ile hareket etmelidirler.", 3);
    	Assert.assertEquals("tr", langFound);
    }    
    
    public void testTurkish2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Herkes, ırk, renk, cinsiyet, dil, din, siyasi veya diğer herhangi bir akide, milli veya içtimai menşe, servet, doğuş veya herhangi diğer bir fark gözetilmeksizin işbu Beyannamede ilan olunan tekmil haklardan ve bütün hürriyetlerden istifade edebilir. Bundan başka, bağımsız memleket uyruğu olsun, vesayet altında bulunan, gayri muhtar veya sair bir egemenlik kayıtlamasına tabi ülke uyruğu olsun, bir şahıs hakkında, uyruğu bulunduğu memleket veya ülkenin siyasi, hukuki veya milletlerarası statüsü bakımından hiçbir ayrılık gözetilmeyecektir. ", 3);
    	Assert.assertEquals("tr", langFound);
    }   
  
    /**
     * The Ukrainian counterpart of testRussian1. Letters such as і and ї appear here but are
     * absent from the Russian samples.
     */
    public void testUkrainian1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	// The answer must be uk, not ru or bg, even though all three share most of the Cyrillic
    	// alphabet.
    	String langFound = processor.findLanguageAsString("Всі люди народжуються вільними і рівними у своїй гідності та правах. Вони наділені розумом і совістю і повинні діяти у відношенні один до одного в дусі братерства.", 3);
    	Assert.assertEquals("uk", langFound);
    }
    
    public void testUkrainian2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Кожна людина повинна мати всі права і всі свободи, проголошені цією Декларацією, незалежно від раси, кольору шкіри, статі, мови, релігії, політичних або інших переконань, національного чи соціального походження, майнового, станового або іншого становища. Крім того, не повинно проводитися ніякого розрізнення на основі політичного, правового або міжнародного статусу країни або території, до якої людина належить, незалежно від того, чи є ця територія незалежною, підопічною, несамоврядованою або як-небудь інакше обмеженою у своєму суверенітеті.", 3);
    	Assert.assertEquals("uk", langFound);
    }   
    
    /**
     * One of three Celtic samples, with the Welsh w and y vowels and the digraph ch. The answer
     * must be cy.
     */
    public void testWelsh1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Genir pawb yn rhydd ac yn gydradd â'i gilydd mewn urddas a hawliau. Fe'u cynysgaeddir â rheswm a chydwybod, a dylai pawb ymddwyn y naill at y llall mewn ysbryd cymodlon.", 3);
    	Assert.assertEquals("cy", langFound);
    }    
    
    public void testWelsh2()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Y mae gan bawb hawl i'r holl hawliau a'r rhyddfreintiau a nodir yn y Datganiad hwn, heb unrhyw wahaniaeth o gwbl, yn arbennig unrhyw wahaniaeth hil, lliw, rhyw, iaith, crefydd, barn boliticaidd neu unrhyw farn arall, tarddiad cenedlaethol neu gymdeithasol, eiddo, geni neu safle arall. Ymhellach, ni ddylid gwahaniaethu ar sail safle politicaidd, gyfreithiol na chydwladol unrhyw wlad neu diriogaeth y mae pawb yn perthyn iddi, p’un ai yw honno’n annibynnol, dan nawdd, heb hunanlywodraeth, neu dan unrhyw gyfyngiad arall ar ei sofraniaeth.", 3);
    	Assert.assertEquals("cy", langFound);
    }

    /**
     * Latin letters with stacked diacritics, such as ấ, ư and ơ. Vietnamese is one of only two
     * languages with a single test.
     */
    public void testVietnamese1()
    {
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
    	String langFound = processor.findLanguageAsString("Tất cả mọi người sinh ra đều được tự do và bình đẳng về nhân phẩm và quyền lợi. Mọi con người đều được tạo hóa ban cho lý trí và lương tâm và cần phải đối xử với nhau trong tình anh em.", 3);
    	Assert.assertEquals("vi", langFound);
    }

    
    /**
     * Runs every .txt file under a fixed corpus root. Each language folder's name must equal the
     * detected code. The first mismatch fails the whole test.
     */
    public void testAllUniversalDeclarationOfHumanRights()
    {
    	// Every file in this corpus is read as UTF-8. Java accepts UTF8 as an alias of UTF-8.
    	// forName throws if a name is unknown, which would end the test before any file is read.
    	Charset charset = Charset.forName("UTF8");
    	long begin = System.currentTimeMillis();
    	
    	int nbTest = 0;
    	int nbOk = 0;
    	
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	// Both bulk tests use this two-int constructor with the same values, 50 and 500, so their
    	// results can be compared. The single-text tests use the no-argument constructor.
    	LanguageIdentifierProcessor processor =  new LanguageIdentifierProcessor(50, 500);
    	
	    // The root must exist as a directory. Otherwise listFiles returns null, the loop below
	    // throws NullPointerException, and the test fails at once.
	    File testRoot = new File("C:\\Xerox\\LanguageGuesser\\Declaration_des_droits_de_l_homme\\");
	    File[] files1 = testRoot.listFiles();
	    for (int i=0; i<files1.length; i++)
	    {
	    	// Only subdirectories count. Each one's name, lowercased, is the code expected for
	    	// every .txt file inside it. For example, a folder named FR expects fr.
	    	if (files1[i].isDirectory())
	    	{
	    		String langName = files1[i].getName().toLowerCase();
		        File[] files2 = files1[i].listFiles();
		        for (int j=0; j<files2.length; j++)
		        {
		        	try
		        	{
			        	// Picks files by a .txt suffix on the full path. Any other file in a
			        	// language folder is skipped without a message.
			        	if (files2[j].getPath().endsWith(".txt"))
			        	{
				        	FileInputStream fis = new FileInputStream(files2[j]);
				        	// The buffer is sized from File.length cast to int, so the whole file
				        	// is meant to fit in one array and be read in one call.
				        	byte[] data = new byte[(int)files2[j].length()];
				        	fis.read(data, 0, (int)files2[j].length());
				        	// The raw bytes and the fixed charset go in together, so decoding is
				        	// part of the identification step. The cap of 3 is the same as
				        	// elsewhere.
				        	LanguageIdentifierResult result = processor.findLanguage(data, charset,3);
				        	// Compares the detected code directly with the folder name. So folders
				        	// in this corpus must be named by code, unlike testAll, which matches
				        	// locale display names.
				        	Assert.assertEquals(result.getLanguageName(), langName);
			        	}
		        	}
		        	catch (Exception e)
		        	{
		        		// Only Exceptions reach this catch, so I/O failures are printed and the
		        		// walk continues. A failed assertion is an Error in JUnit, so it escapes
		        		// the catch and stops the test at the first mismatching file.
		        		System.out.println("Error : " + e);
		        		e.printStackTrace();
		        	}
		        }
	    	}
	    }
    }
    
    
    /**
     * Walks a three-level tree of language folders, charset folders, then sample files. It prints
     * per-file results, an accuracy percentage, the elapsed time and one error per language. It
     * only reports, and it asserts nothing.
     */
    public void testAll()
    {
    	// Start time, used for the execution time printed at the end.
    	long begin = System.currentTimeMillis();
    	// Keyed by the language folder name. A later failure in the same language overwrites the
    	// earlier one, so at most one wrong result per language is reported.
    	Hashtable errors = new Hashtable();
    	
    	int nbTest = 0;
    	int nbOk = 0;
    	
    	LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
    	LanguageIdentifierProcessor processor =  new LanguageIdentifierProcessor(50, 500);
    	
	    // Files at the first two levels of this tree are ignored. Only files inside a charset
	    // folder, which sits inside a language folder, are processed.
	    File testRoot = new File("C:\\Xerox\\LanguageGuesser\\test\\");
	    File[] files1 = testRoot.listFiles();
	    for (int i=0; i<files1.length; i++)
	    {
	    	if (files1[i].isDirectory())
	    	{
	    		// The lowercased folder name is later compared, case-insensitively, with a locale
	    		// display name. So these folders are named by language name, such as french,
	    		// rather than by code.
	    		String langName = files1[i].getName().toLowerCase();
		        File[] files2 = files1[i].listFiles();
		        for (int j=0; j<files2.length; j++)
		        {
		        	if (files2[j].isDirectory())
		        	{
		        		// the sub-directory name is the expected encoding, if it is a known one
		   		        Charset charset = null;
		        		try
		        		{
		        			// forName throws for names that are not legal or not supported charset
		        			// names. The empty catch leaves charset null, so the folder's files
		        			// are still processed, and null is passed to findLanguage in place of
		        			// a charset.
		        			charset = Charset.forName(files2[j].getName());
		        		}
		        		catch (Exception e)
		        		{}
		        			
		        		File[] files3 = files2[j].listFiles();
		        		for (int k=0; k<files3.length; k++)
		        		{
		        			// Skips nested folders and files whose name ends with .ignore, so a
		        			// sample can stay in the tree without being counted.
		        			if (!files3[k].isDirectory() && !files3[k].getName().endsWith(".ignore"))
		        			{
					        	try
					        	{
					        		if (charset != null)
					        			System.out.println("Processing : " + files3[k].getName() + " for language : " + langName + " for encoding : " + charset.displayName() );
					        		else
					        			System.out.println("Processing : " + files3[k].getName() + " for language : " + langName );

						        	FileInputStream fis = new FileInputStream(files3[k]);
						        	byte[] data = new byte[(int)files3[k].length()];
						        	fis.read(data, 0, (int)files3[k].length());
						        	// charset may be null here when the folder name was not
						        	// recognised. The result still carries a charset of its own,
						        	// which is printed next.
						        	LanguageIdentifierResult result = processor.findLanguage(data, charset, 3);
						        	System.out.println("     Found language : " + result.getLanguageName() + " with confidence of : " + result.getConfidence());
						        	System.out.println("     Found charSet : " + result.getCharset().displayName());
						        	// A file counts toward nbTest only after both prints have
						        	// succeeded. An exception before this point leaves it out of
						        	// the totals altogether.
						        	nbTest++;
						        	
						        	// Turns the code into a Locale to get its display name in the
						        	// JVM's default locale. With an English default, fr gives
						        	// French, which equalsIgnoreCase matches against a folder
						        	// named french. Under another default locale the display
						        	// names, and so the matches, change.
						        	Locale l = new Locale(result.getLanguageName());
						        	if (langName.equalsIgnoreCase(l.getDisplayName()))
						        	{
						        		nbOk++;
						        	}
						        	else
						        	{
						        		// A mismatch only records the result here. The test
						        		// continues and never fails on a wrong language.
						        		errors.put(langName, result);
						        	}
					        	}
					        	catch (Exception e)
					        	{
					        		System.out.println("Error : " + e);
					        		e.printStackTrace();
					        	}
		        			}
		        		}
		        	}
		        }
	    	}
	    }
	    
	    // Percentage of files whose language matched. For example, 45 correct out of 50 gives
	    // 90.0. The float casts avoid integer division, and if no file was processed, 0/0 gives
	    // NaN instead of throwing.
	    float percent = (100 * (float)nbOk) / (float)nbTest ;
	    System.out.println("Nb Ok : " + nbOk + " Nb Test : " + nbTest + " Percentage : " + percent);        
	    // Wraps the elapsed milliseconds as though they were a timestamp, so a date formatter can
	    // print them.
	    Date date = new Date(System.currentTimeMillis() - begin);
        // The pattern "mm ss,SSS" prints only minutes, seconds and milliseconds. For example,
        // 83456 ms elapsed prints as 01 23,456. Hours are not shown, so a run longer than an hour
        // shows only the remainder.
        SimpleDateFormat sdf = new SimpleDateFormat("mm ss,SSS");
        // Passing the Date through a GregorianCalendar gives back the same instant. The printed
        // text depends only on that instant and the formatter.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        System.out.println("Execution Time : " + sdf.format(calendar.getTime()).toString());
        
        // Hashtable keys come back in no defined order, so the error list is not sorted by
        // language.
        Enumeration e = errors.keys();
        while (e.hasMoreElements())
        {
        	String languageName = (String)e.nextElement();
        	LanguageIdentifierResult result = (LanguageIdentifierResult)errors.get(languageName);
        	// Prints the folder name next to the detected code, for example "Error for :french
        	// found : es". The display name and the raw code appear side by side.
        	System.out.println("Error for :" + languageName + " found : " + result.getLanguageName());
        }
    }	
}
