-- R.raw.sos: the app's internal database. Abertura copies it to databases/MiveRio on the first
-- install, and again whenever config.versaodb is lower than R.string.versaoapp. No code creates
-- these tables. Tables that the code only UPDATEs with no WHERE, or reads as "the first row",
-- ship with their one row.

-- ===================================================================== system
-- config: server addresses and versions. Read by nearly every class (conexdb); written by
-- Abertura, teste2 (conexdb*, versaoapp, vezes, email, site, admin*, keymapapi, firebasetoken),
-- Adm_Menu (conexdb), feed and menu_cadastro (ordenacao). Read by Home, feed, Sobre (versaonumero),
-- Aviso2, EcomAjuda (codigoguia), Vendas*, Consulta*, MenuCompras, EcomCard, Adm_Renovar (urlasp).
-- versaodb must equal R.string.versaoapp (see Abertura.VerificaBanco).
CREATE TABLE config (
    conexdb         TEXT,
    conexdbprimario TEXT,
    conexdbalt      TEXT,
    urlasp          TEXT,
    urlimages       TEXT,
    versaoapp       TEXT,
    versaodb        TEXT,
    versaonumero    INTEGER,
    codigoguia      TEXT,
    vezes           TEXT,
    ordenacao       TEXT,
    email           TEXT,
    site            TEXT,
    admin           TEXT,
    admin_status    TEXT,
    keymapapi       TEXT,
    firebasetoken   TEXT
);
INSERT INTO config VALUES (
    'https://www.portal.example/', 'https://www.portal.example/', 'https://www.portal.example/',
    'https://www.portal.example/', 'https://www.portal.example/imagens/',
    '830', '830', 830, '54', '0', 'nome',
    'suporte@portal.example', 'https://www.portal.example/', '0', '0', '', '');

-- preferences: local '1' = ask for the location on start (Abertura, GeoCaptura, feed);
-- raio/pesquisa (ConfigDestaques, Home, feed, EcomCapaDelivery), atualizar/reiniciar flags
-- (Home, feed, Home_Anunciante, Login, EcomMarketFeed), buscasugestao/as1..as6 (Abertura, teste2).
CREATE TABLE preferences (
    local         TEXT,
    raio          TEXT,
    pesquisa      TEXT,
    atualizar     TEXT,
    reiniciar     TEXT,
    buscasugestao TEXT,
    as1 TEXT, as2 TEXT, as3 TEXT, as4 TEXT, as5 TEXT, as6 TEXT
);
INSERT INTO preferences VALUES ('1', '5', 'D', '0', '0', '1', '', '', '', '', '', '');

-- temp_varios: hand-off flags between a list and its editor (Mensagens*, EcomAdmAvaliacoes*,
-- EcomAdmMensagens*, EcomMeusPedidos, EcomMinhasMensagens*, Avaliar, Adm_Historico_Atividades,
-- EcomAdmMeusPedidosAltStatus, Home_Anunciante*, Adm* editors), applinks (Abertura, Home,
-- EcomMarketFeed, EcomProduto, EcomProdutoCheck), msgs/msgsnaolidas (Home, Mensagens).
CREATE TABLE temp_varios (
    applinks     TEXT,
    numero       INTEGER,
    texto        TEXT,
    numero1      INTEGER,
    texto1       TEXT,
    texto2       TEXT,
    msgs         INTEGER,
    msgsnaolidas INTEGER
);
INSERT INTO temp_varios VALUES ('0', 0, '', 0, '', '', 0, 0);

-- guiasdados: the guide's own labels (Home: title, share text), keyed by codguia.
CREATE TABLE guiasdados (
    codigo      TEXT,
    applabel    TEXT,
    appname     TEXT,
    appdownload TEXT
);
INSERT INTO guiasdados VALUES ('54', 'Guia MiveRio', 'Guia MiveRio', 'https://www.portal.example/apps/54');

-- ===================================================================== guide
-- destaques / destaquesfeed: the cached home feed (Home / feed). autonum also gives view ids.
CREATE TABLE destaques (
    autonum     INTEGER PRIMARY KEY AUTOINCREMENT,
    emateria    TEXT,
    ordem       TEXT,
    nome        TEXT,
    tipo        TEXT,
    legenda     TEXT,
    materia     TEXT,
    height      TEXT,
    andautonum  TEXT,
    atividade   TEXT,
    dst         TEXT,
    urlimglogo  TEXT,
    urlimgpcp   TEXT,
    urlimgvideo TEXT,
    sitopen     TEXT,
    play        INTEGER DEFAULT 0
);
CREATE TABLE destaquesfeed (
    autonum     INTEGER PRIMARY KEY AUTOINCREMENT,
    emateria    TEXT,
    ordem       TEXT,
    nome        TEXT,
    tipo        TEXT,
    legenda     TEXT,
    materia     TEXT,
    height      TEXT,
    andautonum  TEXT,
    atividade   TEXT,
    dst         TEXT,
    urlimglogo  TEXT,
    urlimgpcp   TEXT,
    urlimgvideo TEXT,
    sitopen     TEXT,
    play        INTEGER DEFAULT 0
);

-- cadastros: the favourites list (menu_cadastro); cleared by BuscaAssunto.
CREATE TABLE cadastros (
    autonum    INTEGER PRIMARY KEY AUTOINCREMENT,
    tipoad     TEXT,
    nome       TEXT,
    andautonum TEXT,
    dst        TEXT,
    sitopen    TEXT,
    dstnumber  REAL,
    fotos      TEXT,
    remissivo  TEXT,
    tele       TEXT,
    cidade     TEXT,
    bairro     TEXT,
    bairrocod  TEXT
);

-- categorias: only ever cleared (Login, Logoff, LogoffPF, EntidadesSelecionada, Editoras).
CREATE TABLE categorias (
    codigo TEXT,
    nome   TEXT
);

-- buscaajuda: help search history (Ajuda, EcomAdmSuporte).
CREATE TABLE buscaajuda (
    autonum    INTEGER PRIMARY KEY AUTOINCREMENT,
    texto      TEXT,
    andautonum TEXT
);

-- ===================================================================== advertiser
-- admbusca: client search history (AdmBusca). admbuscaclientes: AdmBusca_Clientes.
CREATE TABLE admbusca (
    autonum INTEGER PRIMARY KEY AUTOINCREMENT,
    texto   TEXT,
    codigo  TEXT,
    cto     TEXT
);
CREATE TABLE admbuscaclientes (
    autonum INTEGER PRIMARY KEY AUTOINCREMENT,
    texto   TEXT,
    codigo  TEXT,
    cto     TEXT,
    guia    TEXT,
    edicao  TEXT
);

-- adm_home: fotos '1' asks Home_Anunciante to reload its dashboard.
CREATE TABLE adm_home (
    fotos TEXT
);
INSERT INTO adm_home VALUES ('0');

-- upload_preferences: upload limits from the server (Home_Anunciante); defaults as in its code.
CREATE TABLE upload_preferences (
    compressor    TEXT,
    compressfrom  TEXT,
    maxfileupload TEXT,
    bitrate       TEXT
);
INSERT INTO upload_preferences VALUES ('1', '0', '0', '0');

-- ===================================================================== sales staff
-- adm_novocli: new-client drafts (Adm_Menu, Adm_Add_01..06, Adm_Add_04_nova, Adm_Add_06forn,
-- Adm_CadEditar, Adm_CadEndConfFinal; kept across a db re-copy by Abertura). Drafts are created
-- with only selecionado, so the text columns default to ''.
CREATE TABLE adm_novocli (
    id             INTEGER PRIMARY KEY AUTOINCREMENT,
    selecionado    INTEGER DEFAULT 0,
    userid         TEXT DEFAULT '',
    nome           TEXT DEFAULT '',
    slogan         TEXT DEFAULT '',
    texto          TEXT DEFAULT '',
    fone1          TEXT DEFAULT '',
    fone2          TEXT DEFAULT '',
    fone3          TEXT DEFAULT '',
    cel1           TEXT DEFAULT '',
    cel2           TEXT DEFAULT '',
    cel3           TEXT DEFAULT '',
    email          TEXT DEFAULT '',
    email_tipo     TEXT DEFAULT '',
    site           TEXT DEFAULT '',
    atividade      TEXT DEFAULT '',
    logradouro     TEXT DEFAULT '',
    numero         TEXT DEFAULT '',
    complemento    TEXT DEFAULT '',
    semcomplemento TEXT DEFAULT '',
    numcomp        TEXT DEFAULT '',
    bairro         TEXT DEFAULT '',
    cidade         TEXT DEFAULT '',
    uf             TEXT DEFAULT '',
    pais           TEXT DEFAULT '',
    cep            TEXT DEFAULT '',
    lat            TEXT DEFAULT '',
    lng            TEXT DEFAULT '',
    cto            TEXT DEFAULT '',
    autorizante    TEXT DEFAULT '',
    cargo_autoriz  TEXT DEFAULT '',
    produto        TEXT DEFAULT '',
    edicao         TEXT DEFAULT '',
    modpagto       TEXT DEFAULT '',
    valor          TEXT DEFAULT '',
    vezes          TEXT DEFAULT '',
    valparcela     TEXT DEFAULT '',
    entrada        TEXT DEFAULT '',
    iniciopagto    TEXT DEFAULT '',
    senha          TEXT DEFAULT '',
    desconto       TEXT DEFAULT '',
    cavista        TEXT DEFAULT '',
    ccartao        TEXT DEFAULT '',
    ccheque        TEXT DEFAULT ''
);

-- Lookup lists filled from the server (Abertura.TaskJsonTabInt, Adm_Menu): each list is loaded
-- into its _temp table, then copied with INSERT INTO x SELECT * FROM x_temp, so each _temp has
-- the same columns in the same order. Read by Adm_Add_04/04_nova/06/06forn, Adm_CadEditar,
-- Adm_Contrato_Editar, Adm_Contrato_Insercao_Editar.
CREATE TABLE adm_atividades      (atividade TEXT, id INTEGER, selecionado INTEGER DEFAULT 0);
CREATE TABLE adm_atividades_temp (atividade TEXT, id INTEGER, selecionado INTEGER DEFAULT 0);
CREATE TABLE adm_figuracoes      (figuracao TEXT);
CREATE TABLE adm_figuracoes_temp (figuracao TEXT);
CREATE TABLE adm_produtos        (produto TEXT);
CREATE TABLE adm_produtos_temp   (produto TEXT);
CREATE TABLE adm_edicoes         (edicao TEXT);
CREATE TABLE adm_edicoes_temp    (edicao TEXT);
CREATE TABLE adm_cidades         (cidade TEXT);
CREATE TABLE adm_cidades_temp    (cidade TEXT);

-- ===================================================================== shop
-- temporaria: the shop being visited and its delivery terms (Ecom, EcomMarketFeed,
-- EcomCapaDelivery, EcomProduto*, EcomCad*, EcomPedido*, EcomBuyBox*, EcomFormaPagto,
-- EcomLojaInfo, PedidoIdUser, PagtoOnlineForm, OfertaAssinante, Adm_Contrato_Pagar,
-- Adm_Faturamento_Detalhe, Sobre), the last GPS fix (feed, Abertura) and the home buttons
-- (Abertura, Home). Always the one row id=1.
CREATE TABLE temporaria (
    id                INTEGER PRIMARY KEY,
    start             TEXT,
    classe            TEXT,
    modovisualizacao  TEXT,
    loja              TEXT,
    lojanome          TEXT,
    categoria         TEXT,
    valorminimo       TEXT,
    vitrine           TEXT,
    demo              TEXT,
    recheck_frete     TEXT,
    estoque           TEXT,
    sit               TEXT,
    sitobs            TEXT,
    correios          TEXT,
    transportadora    TEXT,
    telentrega        TEXT,
    tx_telentrega     TEXT,
    prazo_telentrega  TEXT,
    margem_telentrega TEXT,
    fone              TEXT,
    endereco          TEXT,
    msg               TEXT,
    ultimo            TEXT,
    lat               TEXT,
    lng               TEXT,
    viewupdates       TEXT,
    viewlojas         TEXT,
    viewnovos         TEXT,
    viewbt            TEXT,
    viewbs            TEXT
);
INSERT INTO temporaria VALUES (1, 'PROD_DSTKS', 'Standard', 'CAPA', '', '', '', '', '', '', '', '0',
    '', '', '', '', '', '', '0', '0', '', '', '', '0', '', '', '1', '1', '1', '0', '0');

-- ecommarketfeed: the store/mode/filter EcomMarketFeed reopens with (EcomMarketFeed, EcomProduto).
CREATE TABLE ecommarketfeed (
    lojaid TEXT,
    start  TEXT,
    classe TEXT,
    filtro TEXT
);
INSERT INTO ecommarketfeed VALUES ('0', 'PROD_DSTKS', 'Standard', '');

-- ecomuser: the buyer's shop account, '0' = none (Abertura, EcomCad*, EcomMeuCadastro, EcomLogoff,
-- EcomMarketFeed, EcomProduto*, EcomMeusPedidos, EcomAdmLogin, CadEnd*, GeoCaptura, Sobre, ...).
CREATE TABLE ecomuser (
    ecomuserid TEXT
);
INSERT INTO ecomuser VALUES ('0');

-- ecomlojistaadmin: the shop the user administers; chave '' = not logged in to the shop admin
-- (Abertura, EcomAdmLogin, EcomAdmNovoLogin, EcomAdm*, Login, LoginMulti, Logoff, menu_login,
-- Home, Home_Anunciante, Sobre).
CREATE TABLE ecomlojistaadmin (
    ecomlojaid   TEXT,
    ecomlojanome TEXT,
    chave        TEXT,
    correios     TEXT,
    estoque      TEXT,
    naoincomodar TEXT
);
INSERT INTO ecomlojistaadmin VALUES ('', '', '', 'False', 'False', 'False');

-- ecom_lojas: stores of the delivery cover (EcomMarketFeed, EcomCapaDelivery).
CREATE TABLE ecom_lojas (
    autonum     INTEGER PRIMARY KEY AUTOINCREMENT,
    lojaid      TEXT,
    pid         TEXT,
    pimg        TEXT,
    demo        TEXT,
    pnome       TEXT,
    nome        TEXT,
    preco       TEXT,
    pp          TEXT,
    preco_medio TEXT,
    tipo        TEXT,
    prazo       TEXT,
    sit         TEXT,
    dst         TEXT,
    descricao   TEXT,
    ig          TEXT,
    apd         TEXT
);

-- ecom_produtos / ecom_customs / ecom_customs_opcoes: a store's catalogue and product options
-- (Ecom, EcomProdutoCheck; joined by EcomBuyBoxProdutoOpcao1, which reads the option's column as
-- "Id": cursor column lookups are case-sensitive, so it is declared under that name).
CREATE TABLE ecom_produtos (
    id              TEXT,
    codigo          TEXT,
    nome            TEXT,
    descricao       TEXT,
    arquivo         TEXT,
    imagem          TEXT,
    preco           TEXT,
    preco_calculado TEXT,
    preco3max       TEXT,
    cat             TEXT,
    destaque        TEXT,
    tamanho         TEXT,
    f1 TEXT, f2 TEXT, f3 TEXT, f4 TEXT,
    custom1_id TEXT, custom2_id TEXT, custom3_id TEXT,
    custom1_esc TEXT, custom2_esc TEXT, custom3_esc TEXT,
    custom1 TEXT, custom2 TEXT, custom3 TEXT,
    custom1max TEXT, custom2max TEXT, custom3max TEXT,
    itens           TEXT,
    ao              TEXT,
    ordem           TEXT,
    quantidade      TEXT
);
CREATE TABLE ecom_customs (
    id       TEXT,
    loja_id  TEXT,
    tipo     TEXT,
    msg      TEXT,
    comvalor TEXT,
    escolha  TEXT,
    obs      TEXT
);
CREATE TABLE ecom_customs_opcoes (
    Id             TEXT,
    loja_id        TEXT,
    custom_id      TEXT,
    codigo         TEXT,
    nome           TEXT,
    quantidade     INTEGER,
    descricao      TEXT,
    valor_1        TEXT,
    valor_2        TEXT,
    valor_3        TEXT,
    valor_4        TEXT,
    valor_5        TEXT,
    valor_allsizes TEXT,
    imagem         TEXT
);

-- pedido / pedido_item: the basket; an item is 'aberto' until EcomProdutoCheck closes it
-- (EcomProdutoCheck, EcomPedidoCheck, EcomPedidoRepetir, EcomBuyBoxProdutoOpcao1..3, EcomProduto,
-- EcomPedidoIdUser, EcomPedidoEnviar, EcomBuyBoxPedidoEnviar, PedidoIdUser, PedidoEnviar,
-- EcomMarketFeed, EcomMeusPedidos, EcomLogoff, Ecom, EcomCadEntrega, CadEnd1, CadEndTroca,
-- CadRegEnd, OfertaAssinante, Adm_Contrato_Pagar, Adm_Faturamento_Detalhe, ReadDBInt).
-- item, quantidade and valor are numbers: the code orders and adds on them.
CREATE TABLE pedido (
    id              INTEGER PRIMARY KEY AUTOINCREMENT,
    status          TEXT DEFAULT 'aberto',
    lojaid          INTEGER,
    item            INTEGER,
    produtoid       INTEGER,
    codigo          TEXT,
    nome            TEXT,
    descricao       TEXT,
    complemento     TEXT,
    caracteristicas TEXT DEFAULT '',
    valor           REAL,
    quantidade      INTEGER,
    obs             TEXT DEFAULT '',
    sedexvalor      TEXT DEFAULT '',
    sedexprazo      INTEGER DEFAULT 0,
    pacvalor        TEXT DEFAULT '',
    pacprazo        INTEGER DEFAULT 0,
    transpvalor     TEXT DEFAULT '0',
    transpprazo     INTEGER DEFAULT 0
);
CREATE TABLE pedido_item (
    id              INTEGER PRIMARY KEY AUTOINCREMENT,
    lojaid          INTEGER,
    item            INTEGER,
    item_opcao      INTEGER,
    produtoid       INTEGER,
    codigo          TEXT,
    nome            TEXT,
    descricao       TEXT,
    complemento     TEXT,
    caracteristicas TEXT DEFAULT '',
    valor           REAL,
    obs             TEXT
);

-- pedido_usuario: the order being closed: buyer, address, delivery, payment and card
-- (EcomFormaPagto*, EcomCad*, EcomPagtoOnlineForm, EcomBuyBox*, EcomPedido*, EcomProduto*,
-- EcomMeuCadastro, EcomLogoff, EcomAdmLogin, EcomAdmNovoLogin, PagtoOnlineForm, PedidoIdUser,
-- PedidoEnviar, PedidoConfirmado, OfertaAssinante, Adm_Contrato_Pagar, Adm_Faturamento_Detalhe,
-- CadEndTroca, ReadDBInt).
CREATE TABLE pedido_usuario (
    ecomuserid       TEXT,
    ecomuserendid    TEXT,
    ecomusernome     TEXT,
    ecomuseremail    TEXT,
    userid           TEXT,
    useremail        TEXT,
    userendereco     TEXT,
    phonecountrycode TEXT,
    phoneareacode    TEXT,
    phonenumber      TEXT,
    datanasc         TEXT,
    tipopagto        TEXT,
    id_ref_pagto     TEXT,
    id_ref_promo     TEXT,
    oferta_id        TEXT,
    desconto         TEXT,
    formapagto       TEXT,
    formapagtocod    TEXT,
    parcelas         TEXT,
    parcelasmax      TEXT,
    troco            TEXT,
    formaentrega     TEXT,
    valorentrega     TEXT,
    prazoentrega     TEXT,
    sms              TEXT,
    docnotafiscal    TEXT,
    obs              TEXT,
    ped_produto      TEXT,
    ped_detalhe      TEXT,
    ped_quantidade   TEXT,
    ped_valor        TEXT,
    cartaomoipid     TEXT,
    moip_id_cliente  TEXT,
    cartaonovo       TEXT,
    cartaobrand      TEXT,
    cartaoname       TEXT,
    cartaonumber     TEXT,
    cartaoexpmonth   TEXT,
    cartaoexpyear    TEXT,
    cartaodoc        TEXT,
    cartaotype       TEXT,
    cartaocvv        TEXT
);
INSERT INTO pedido_usuario VALUES ('0', '0', '', '', '', '', '', '', '', '', '',
    '', '', '0', '', '0', '', '', '1', '1', '0.00', '', '0.00', '0', '', '', '',
    '', '', '', '0.00', '', '', '', '', '', '', '', '', '', '', '');

-- temp: last order seen by EcomMeusPedidos2.
CREATE TABLE temp (
    ultimo TEXT
);
INSERT INTO temp VALUES ('0');
