#!/usr/bin/env python3
"""Writes the data files the app opens (schemas: db/*.kt).

res/raw: w.db (word drill), m.db (listen/read lists, d.db), index.db (suggestions, from stubs/server/words.tsv),
bianxi.db (c.db: word comparisons and articles), pinyin.txt (pinyin -> Russian, Palladius).
assets/fonts/times.ttf is copied from DejaVu Serif when that font is installed.
Run from anywhere: python3 tools/make-data.py
"""
import os, shutil, sqlite3

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main")
RAW = os.path.join(ROOT, "res", "raw")


def scramble(text):
    """db/TextCodec.scramble: each UTF-8 byte +10 (mod 256), then interleave by seven."""
    b = bytes((x + 10) % 256 for x in text.encode("utf-8"))
    n = len(b) // 7
    out = bytearray(b)
    for i in range(n):
        for k in range(7):
            out[i * 7 + k] = b[k * n + i]
    return bytes(out)


def new_db(name, page_size=4096):
    path = os.path.join(RAW, name)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("PRAGMA page_size=%d" % page_size)
    db.execute("PRAGMA user_version=1")
    return db, path


def done(db, path, min_size):
    db.commit()
    db.close()
    assert os.path.getsize(path) >= min_size, (path, os.path.getsize(path))


# Stressed letter written in capitals; WordDatabase letters, in order (category = index + 1).
LETTERS = "абвгдежзиклмнопрстуфхцчшщэюя"
WORDS = """автОбус 公共汽车|Адрес 地址|аптЕка 药店|апрЕль 四月|Август 八月|артИст 演员|Армия 军队
апельсИн 橙子|арбУз 西瓜|аэропОрт 机场|Ангел 天使|альбОм 相册|аудитОрия 教室；礼堂|Автор 作者|аккурАтный 整洁的；仔细的
бАбушка 祖母；奶奶|бАнк 银行|бЕлый 白色的|библиотЕка 图书馆|брАт 兄弟|бЫстро 快地
водА 水|вокзАл 火车站|врЕмя 时间|вЕчер 晚上|веснА 春天
гОрод 城市|головА 头|газЕта 报纸|гОсть 客人|говорИть 说；讲
дОм 房子；家|дЕнь 白天；日|дЕрево 树|дрУг 朋友|дОждь 雨
едА 食物|Ехать （乘车）去|Если 如果|ещЁ 还；再|Ель 云杉
женА 妻子|жИзнь 生活；生命|журнАл 杂志|жЁлтый 黄色的
зимА 冬天|звездА 星星|здАние 建筑物|зелЁный 绿色的|зАвтра 明天
игрА 游戏|Имя 名字|истОрия 历史|интерЕсный 有趣的
кнИга 书|кОшка 猫|кОмната 房间|крАсный 红色的|карандАш 铅笔
лЕто 夏天|лЕс 森林|лАмпа 灯|любОвь 爱；爱情
мАма 妈妈|мОре 海|молокО 牛奶|машИна 汽车；机器|мУзыка 音乐
нОчь 夜|нЕбо 天空|ногА 腿；脚|нОвый 新的
окнО 窗户|отЕц 父亲|Осень 秋天|Озеро 湖|обЕд 午饭
пАпа 爸爸|письмО 信|пАрк 公园|погОда 天气|привЕт 你好
рукА 手|рекА 河|рабОта 工作|ребЁнок 孩子|рЫба 鱼
стОл 桌子|сОлнце 太阳|сестрА 姐妹|спасИбо 谢谢|собАка 狗|слОво 词；话
теАтр 剧院|телефОн 电话|тетрАдь 练习本|трУдный 困难的
Улица 街道|Утро 早晨|учИтель 老师|университЕт 大学
фИльм 电影|фрУкт 水果|фамИлия 姓|футбОл 足球
хлЕб 面包|хорошО 好|холОдный 冷的|худОжник 画家
цвЕт 颜色|цветОк 花|ценА 价格|цЕнтр 中心
чАй 茶|человЕк 人|чАс 小时|читАть 读；看（书）|чИстый 干净的
шкОла 学校|шАпка 帽子|шкАф 柜子|шоколАд 巧克力
щекА 脸颊|щЁтка 刷子|щИ 白菜汤
этАж 楼层|экзАмен 考试|экрАн 屏幕
Юг 南方|Юбка 裙子|Юность 青年时代
язЫк 语言；舌头|Яблоко 苹果|янвАрь 一月|Ясный 晴朗的；明白的"""


def word_rows():
    rows = []
    for part in WORDS.replace("\n", "|").split("|"):
        marked, tr = part.split(" ", 1)
        stress = next(i for i, c in enumerate(marked) if c.isupper()) + 1
        ru = marked.lower()
        rows.append((ru, tr, stress, LETTERS.index(ru[0]) + 1))
    return rows


def make_w():
    db, path = new_db("w.db")
    db.execute("CREATE TABLE word(w_id INTEGER PRIMARY KEY, ruword TEXT, translation TEXT,"
               " zhongyin INTEGER, category INTEGER, status INTEGER)")
    db.executemany("INSERT INTO word(ruword,translation,zhongyin,category,status) VALUES(?,?,?,?,0)",
                   word_rows())
    done(db, path, 12000)


# d.db: one table per CategoryTable key, rows (title, content). mryj content is "ru&&&&&zh".
LISTS = {
    "elszs": [
        ("俄罗斯之声：俄语入门 第一课 问候", "<p>— Здравствуйте! Меня зовут Анна. Как вас зовут?</p><p>— 您好！我叫安娜。您叫什么名字？</p><p>— Меня зовут Ван Мин. Очень приятно!</p><p>— 我叫王明。很高兴认识您！</p>"),
        ("俄罗斯之声：俄语入门 第二课 我的家庭", "<p>Это моя семья. Вот мой папа, а вот моя мама. У меня есть старший брат.</p><p>这是我的家庭。这是我爸爸，这是我妈妈。我有一个哥哥。</p>"),
        ("俄罗斯之声：俄语入门 第三课 在商店", "<p>— Сколько стоит этот хлеб?</p><p>— 这个面包多少钱？</p><p>— Сорок рублей.</p><p>— 四十卢布。</p>"),
    ],
    "sjtl": [
        ("四级听力 去图书馆", "<p>— Куда ты идёшь?</p><p>— В библиотеку, мне нужно вернуть книги.</p><p>Вопрос: Куда идёт студент?</p><p>“你去哪儿？”“去图书馆，我要还书。”问题：学生去哪里？答案：去图书馆。</p>"),
        ("四级听力 看电影", "<p>— Когда начинается фильм?</p><p>— В семь часов вечера.</p><p>Вопрос: Во сколько начинается фильм?</p><p>“电影什么时候开始？”“晚上七点。”问题：电影几点开始？答案：晚上七点。</p>"),
    ],
    "news": [
        ("莫斯科地铁新站", "<p>В Москве открылась новая станция метро.</p><p>莫斯科一座新的地铁站开通了。</p>"),
        ("天气预报", "<p>Завтра в Санкт-Петербурге ожидается снег, температура — минус пять градусов.</p><p>明天圣彼得堡预计有雪，气温零下五度。</p>"),
    ],
    "music": [
        ("Калинка", "<p>Калинка, калинка, калинка моя!<br/>В саду ягода малинка, малинка моя!</p><p>卡林卡，卡林卡，我的卡林卡！花园里的小树莓，我的小树莓！</p>"),
        ("Во поле берёза стояла", "<p>Во поле берёза стояла,<br/>Во поле кудрявая стояла.</p><p>田野里有一棵白桦树，田野里有一棵枝叶茂密的白桦树。</p>"),
    ],
    "hlbt": [
        ("哈利·波特 第一章", "<p>Гарри Поттер жил у дяди и тёти на Тисовой улице. Он не знал, что он волшебник.</p><p>哈利·波特住在女贞路的姨父和姨妈家。他不知道自己是个巫师。</p>"),
        ("哈利·波特 第二章", "<p>В свой одиннадцатый день рождения Гарри получил письмо из школы Хогвартс.</p><p>十一岁生日那天，哈利收到了霍格沃茨学校的来信。</p>"),
    ],
    "xwz": [
        ("小王子 玫瑰", "<p>Маленький принц жил на маленькой планете, где росла одна роза.</p><p>小王子住在一颗小小的星球上，那里长着一朵玫瑰。</p>"),
        ("小王子 狐狸", "<p>«Зорко одно лишь сердце. Самого главного глазами не увидишь».</p><p>“只有用心才能看清。最重要的东西是眼睛看不见的。”</p>"),
    ],
    "mryj": [
        ("活到老，学到老", "Век живи — век учись.&&&&&活到老，学到老。"),
        ("不劳无获", "Без труда не выловишь и рыбку из пруда.&&&&&不劳无获。"),
        ("欲速则不达", "Тише едешь — дальше будешь.&&&&&欲速则不达。"),
    ],
    "qjdh": [
        ("在火车站", "<p>— Скажите, пожалуйста, когда отходит поезд в Казань?</p><p>— 请问，去喀山的火车什么时候开？</p><p>— В десять тридцать, с третьего пути.</p><p>— 十点半，从第三站台出发。</p>"),
        ("在饭店", "<p>— Что вы будете заказывать?</p><p>— 您要点什么？</p><p>— Борщ и чай, пожалуйста.</p><p>— 请来一份红菜汤和一杯茶。</p>"),
    ],
    "gqzl": [
        ("红场", "<p>Красная площадь — главная площадь Москвы. Здесь находятся Кремль, собор Василия Блаженного и ГУМ.</p><p>红场是莫斯科的主广场。这里有克里姆林宫、圣瓦西里大教堂和国营百货商场。</p>"),
        ("贝加尔湖", "<p>Байкал — самое глубокое озеро в мире. Его глубина — 1642 метра.</p><p>贝加尔湖是世界上最深的湖泊，深度为1642米。</p>"),
        ("谢肉节", "<p>Масленица — весёлый праздник проводов зимы. В эту неделю все пекут блины.</p><p>谢肉节是送别冬天的欢乐节日。这一周大家都烤薄饼。</p>"),
    ],
    "rcyy": [
        ("见面问候", "<p>Доброе утро! — 早上好！</p><p>Добрый день! — 你好！（白天）</p><p>Добрый вечер! — 晚上好！</p><p>Как дела? — 你好吗？</p>"),
        ("告别", "<p>До свидания! — 再见！</p><p>До завтра! — 明天见！</p><p>Всего доброго! — 祝一切顺利！</p>"),
    ],
    "syyd": [
        ("我的一天", "<p>Я встаю в семь часов. Потом я завтракаю и иду в университет.</p><p>我七点起床。然后吃早饭，去大学。</p>"),
        ("莫斯科地铁", "<p>Московское метро — одно из самых красивых в мире. Многие станции похожи на дворцы.</p><p>莫斯科地铁是世界上最美的地铁之一。许多车站像宫殿一样。</p>"),
    ],
    "zysj": [
        ("专四 动词不定式", "<p>Выберите правильный вариант: Я давно мечтаю ___ в Россию. (А) поехать (Б) поехал (В) поеду</p><p>选择正确答案：我早就梦想去俄罗斯。答案：А（мечтать 后接动词不定式）。</p>"),
        ("专四 前置词", "<p>Вставьте предлог: Мы говорили ___ экзамене. (о / об / на)</p><p>填入前置词：我们谈论了考试。答案：об（以元音开头的词前用 об）。</p>"),
    ],
    "eyys": [
        ("莫斯科不相信眼泪", "<p>«Москва слезам не верит» — советский фильм Владимира Меньшова. В 1981 году он получил премию «Оскар».</p><p>《莫斯科不相信眼泪》是弗拉基米尔·缅绍夫导演的苏联电影，1981年获得奥斯卡奖。</p>"),
        ("命运的捉弄", "<p>«Ирония судьбы, или С лёгким паром!» — новогодний фильм Эльдара Рязанова. Каждый год 31 декабря его показывают по телевизору.</p><p>《命运的捉弄》是埃利达尔·梁赞诺夫导演的新年电影。每年12月31日电视上都会播放。</p>"),
    ],
}


def make_m():
    db, path = new_db("m.db", 1024)
    db.execute("CREATE TABLE version(Code INTEGER)")
    db.execute("INSERT INTO version VALUES(100)")
    for key, rows in LISTS.items():
        db.execute("CREATE TABLE %s(id INTEGER PRIMARY KEY, title TEXT, content TEXT)" % key)
        db.executemany("INSERT INTO %s(title,content) VALUES(?,?)" % key, rows)
    done(db, path, 1000)


# index.db: the entries of the server stand-in's dictionary (stubs/server/words.tsv), so that each
# suggestion is found when looked up; Chinese keys give Russian.
WORDS_TSV = os.path.join(ROOT, "..", "..", "stubs", "server", "words.tsv")


def bucket(key):
    """IndexDb.tableName: table index from the first UTF-16 unit of the key."""
    code = min(ord(key[0]), 65536)
    if code <= 1105:
        return code - 1071 if code > 1071 else 0
    if code < 20000:
        return 35
    return 77 if code > 40000 else code // 500 - 4


def make_index():
    db, path = new_db("index.db", 1024)
    for i in range(78):
        db.execute("create table if not exists t%d(id INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT,v BLOB)" % i)
        db.execute("create index if not exists i%d on t%d(k)" % (i, i))
    db.execute("create table if not exists version(Code INTEGER)")
    db.execute("INSERT INTO version VALUES(100)")
    with open(WORDS_TSV, encoding="utf-8") as f:
        rows = [line.rstrip("\n").split("\t") for line in f if not line.startswith("#")]
    for c in sorted(rows, key=lambda c: c[1]):
        db.execute("INSERT INTO t%d(k,v) VALUES(?,?)" % bucket(c[1]), (c[1], scramble(c[3].replace("\\n", "\n"))))
    done(db, path, 1000)


CHBX = [
    ("знать / уметь", "знать 表示“知道、了解、认识”，后接名词或从句；уметь 表示“会、善于”（通过学习掌握的技能），后接动词不定式。\n例：Я знаю этого человека. 我认识这个人。\nЯ умею плавать. 我会游泳。"),
    ("учить / учиться / изучать", "учить что 学习、背诵（具体内容），учить кого чему 教某人某事；учиться 在某处上学，учиться чему 学习某种技能；изучать что 系统地学习、研究某学科。\n例：Я учу новые слова. 我在背新单词。\nОн учится в университете. 他在大学读书。\nМы изучаем русскую литературу. 我们研究俄罗斯文学。"),
    ("говорить / сказать", "говорить 是未完成体，表示“说话、谈论、会说（某种语言）”；сказать 是完成体，表示“说出（一句话、一件事）”，强调结果。\n例：Он хорошо говорит по-русски. 他俄语说得很好。\nСкажите, пожалуйста, где метро? 请问地铁在哪儿？"),
    ("идти / ехать", "идти 表示步行去；ехать 表示乘交通工具去。二者都是定向运动动词。\n例：Я иду в школу пешком. 我走路去学校。\nМы едем в Москву на поезде. 我们坐火车去莫斯科。"),
    ("спрашивать / просить", "спрашивать 表示“问、询问”（为了得到信息）；просить 表示“请求”（请别人做某事或给某物）。\n例：Он спросил, который час. 他问几点了。\nОна попросила меня помочь. 她请我帮忙。"),
    ("стоять / лежать", "стоять 表示竖着放、站着；лежать 表示平放、躺着。\n例：Книга стоит на полке. 书立在书架上。\nКнига лежит на столе. 书平放在桌上。"),
]

ARTICLES = {
    "eyyf": [
        ("名词的性", "<p>俄语名词分为阳性、阴性、中性三种。</p><p><b>阳性</b>：以辅音、-й、-ь 结尾，如 стол, музей, словарь。</p><p><b>阴性</b>：以 -а、-я、-ь 结尾，如 мама, неделя, тетрадь。</p><p><b>中性</b>：以 -о、-е、-мя 结尾，如 окно, море, время。</p>"),
        ("动词第一、第二变位法", "<p>第一变位法（如 читать）：я читаю, ты читаешь, он читает, мы читаем, вы читаете, они читают。</p><p>第二变位法（如 говорить）：я говорю, ты говоришь, он говорит, мы говорим, вы говорите, они говорят。</p>"),
        ("名词的六个格", "<p>俄语名词有六个格：第一格（主格）、第二格（属格）、第三格（与格）、第四格（宾格）、第五格（工具格）、第六格（前置格）。</p><p>例：книга — книги — книге — книгу — книгой — о книге。</p>"),
    ],
    "sjzw": [
        ("Мой друг（我的朋友）", "<p>У меня есть хороший друг. Его зовут Ли Мин. Он учится вместе со мной в университете. Ли Мин любит читать и играть в футбол. Он всегда помогает мне, когда у меня трудности. Я очень рад, что у меня есть такой друг.</p><p>我有一个好朋友，他叫李明。他和我一起在大学学习。李明喜欢读书和踢足球。当我遇到困难时，他总是帮助我。我很高兴有这样一个朋友。</p>"),
        ("Моя семья（我的家庭）", "<p>Моя семья небольшая: папа, мама и я. Папа работает инженером, а мама — врачом. Вечером мы вместе ужинаем и разговариваем. Я люблю свою семью.</p><p>我家人不多：爸爸、妈妈和我。爸爸是工程师，妈妈是医生。晚上我们一起吃晚饭、聊天。我爱我的家。</p>"),
        ("Мой любимый город（我最喜欢的城市）", "<p>Мой любимый город — Пекин. Это столица Китая. В Пекине много парков, музеев и старых улиц. Особенно мне нравится Летний дворец. Я хочу жить и работать в Пекине.</p><p>我最喜欢的城市是北京。它是中国的首都。北京有很多公园、博物馆和老街道。我特别喜欢颐和园。我想在北京生活和工作。</p>"),
    ],
    "rcyy": [
        ("问候", "<p>Здравствуйте! — 您好！</p><p>Привет! — 你好！（熟人之间）</p><p>Как дела? — Спасибо, хорошо. — 你好吗？——谢谢，很好。</p>"),
        ("感谢与道歉", "<p>Спасибо! — 谢谢！</p><p>Большое спасибо! — 非常感谢！</p><p>Не за что. — 不客气。</p><p>Извините, пожалуйста. — 对不起。</p><p>Ничего. — 没关系。</p>"),
        ("在商店", "<p>Сколько это стоит? — 这个多少钱？</p><p>Покажите, пожалуйста, вот эту книгу. — 请把这本书给我看看。</p><p>Я возьму это. — 我买这个。</p>"),
    ],
}


def make_bianxi():
    db, path = new_db("bianxi.db")
    db.execute("CREATE TABLE IF NOT EXISTS chbx (id INTEGER PRIMARY KEY AUTOINCREMENT,ci TEXT,bianxi TEXT)")
    db.executemany("INSERT INTO chbx(ci,bianxi) VALUES(?,?)", CHBX)
    for table in ("eyyf", "rcyy", "sjzw"):
        db.execute("CREATE TABLE IF NOT EXISTS %s (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,content TEXT)" % table)
        db.executemany("INSERT INTO %s(title,content) VALUES(?,?)" % table, ARTICLES[table])
    done(db, path, 12000)


# Palladius: Russian for each initial; finals as (final, Russian after an initial, initials it
# takes); syllables with no initial apart. "ü" finals are spelled u after j q x.
INITIALS = dict(b="б", p="п", m="м", f="ф", d="д", t="т", n="н", l="л", g="г", k="к", h="х",
                zh="чж", ch="ч", sh="ш", r="ж", z="цз", c="ц", s="с", j="цз", q="ц", x="с")
ALL = "b p m f d t n l g k h zh ch sh r z c s"
FINALS = [
    ("a", "а", "b p m f d t n l g k h zh ch sh z c s"),
    ("o", "о", "b p m f"),
    ("e", "э", "m d t n l g k h zh ch sh r z c s"),
    ("ai", "ай", "b p m d t n l g k h zh ch sh z c s"),
    ("ei", "эй", "b p m f d n l g h z sh"),
    ("ao", "ао", "b p m d t n l g k h zh ch sh r z c s"),
    ("ou", "оу", "p m f d t n l g k h zh ch sh r z c s"),
    ("an", "ань", ALL),
    ("en", "энь", "b p m f n g k h zh ch sh r z c s"),
    ("ang", "ан", ALL),
    ("eng", "эн", ALL),
    ("ong", "ун", "d t n l g k h zh ch r z c s"),
    ("i", "и", "b p m d t n l j q x zh ch sh r"),
    ("i", "ы", "z c s"),
    ("ia", "я", "l j q x"),
    ("ie", "е", "b p m d t n l j q x"),
    ("iao", "яо", "b p m d t n l j q x"),
    ("iu", "ю", "m d n l j q x"),
    ("ian", "янь", "b p m d t n l j q x"),
    ("in", "инь", "b p m n l j q x"),
    ("iang", "ян", "n l j q x"),
    ("ing", "ин", "b p m d t n l j q x"),
    ("iong", "юн", "j q x"),
    ("u", "у", ALL),
    ("ua", "уа", "g k h zh sh"),
    ("uo", "о", "d t n l g k h zh ch sh r z c s"),
    ("uai", "уай", "g k h zh ch sh"),
    ("ui", "уй", "d t g k zh ch sh r z c s"),
    ("ui", "уэй", "h"),
    ("uan", "уань", "d t n l g k h zh ch sh r z c s"),
    ("un", "унь", "d t l g k h zh ch sh r z c s"),
    ("uang", "уан", "g k h zh ch sh"),
    ("ü", "юй", "n l"),
    ("üe", "юэ", "n l"),
    ("u", "юй", "j q x"),
    ("ue", "юэ", "j q x"),
    ("uan", "юань", "j q x"),
    ("un", "юнь", "j q x"),
]
ZERO = dict(a="а", o="о", e="э", ai="ай", ei="эй", ao="ао", ou="оу", an="ань", en="энь", ang="ан",
            eng="эн", er="эр", yi="и", ya="я", yo="йо", ye="е", yao="яо", you="ю", yan="янь",
            yin="инь", yang="ян", ying="ин", yong="юн", wu="у", wa="ва", wo="во", wai="вай",
            wei="вэй", wan="вань", wen="вэнь", wang="ван", weng="вэн", yu="юй", yue="юэ",
            yuan="юань", yun="юнь")


def make_pinyin():
    table = dict(ZERO)
    for final, ru, inits in FINALS:
        for i in inits.split():
            table[i + final] = INITIALS[i] + ru
    lines = ["%s#%s" % kv for kv in sorted(table.items(), key=lambda kv: kv[0].replace("ü", "v"))]
    with open(os.path.join(RAW, "pinyin.txt"), "w", encoding="utf-8", newline="\n") as f:
        f.write("\n".join(lines))


def copy_font():
    src = "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"
    dst = os.path.join(ROOT, "assets", "fonts", "times.ttf")
    if os.path.exists(src):
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copyfile(src, dst)


if __name__ == "__main__":
    assert scramble("abcdefghijklmn").hex() == "6b6d6f717375776c6e7072747678"
    os.makedirs(RAW, exist_ok=True)
    make_w()
    make_m()
    make_index()
    make_bianxi()
    make_pinyin()
    copy_font()
