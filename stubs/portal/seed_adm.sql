-- ===== sales staff (stubs/portal/java/portal/Adm.java): contracts, their clients' listing data, editorial
-- insertions, attachments, invoices, free plans, the guide's activity history and audience counts =====

-- listing data of a client as the sales staff edit it (keys as the app sends them: nm name, sl slogan,
-- at activity, f1-f3 phones, c1-c3 mobiles, em, st site, lo street type, lg street, nu number, cm complement,
-- nc complementary number, br bairro, cd city, cp CEP, ps country, de other addresses, ti text);
-- nm_edt/at_edt '1' = name/activity locked; mapzoom = zoom of its map point
CREATE TABLE adm_clientes (andautonum TEXT PRIMARY KEY, cli TEXT, codguia TEXT, nm TEXT, sl TEXT DEFAULT '',
 at TEXT DEFAULT '', f1 TEXT DEFAULT '', f2 TEXT DEFAULT '', f3 TEXT DEFAULT '', c1 TEXT DEFAULT '', c2 TEXT DEFAULT '',
 c3 TEXT DEFAULT '', em TEXT DEFAULT '', email_tipo TEXT DEFAULT '0', st TEXT DEFAULT '', lo TEXT DEFAULT '',
 lg TEXT DEFAULT '', nu TEXT DEFAULT '', cm TEXT DEFAULT '', nc TEXT DEFAULT '', br TEXT DEFAULT '', cd TEXT DEFAULT '',
 cp TEXT DEFAULT '', uf TEXT DEFAULT '', ps TEXT DEFAULT 'Brasil', de TEXT DEFAULT '', ti TEXT DEFAULT '',
 lat TEXT DEFAULT '', lng TEXT DEFAULT '', mapzoom TEXT DEFAULT '16', nm_edt TEXT DEFAULT '0', at_edt TEXT DEFAULT '0');
INSERT INTO adm_clientes (andautonum, cli, codguia, nm, sl, at, f1, c1, em, st, lo, lg, nu, br, cd, cp, uf, lat, lng, ti, nm_edt) VALUES
 ('00001001', '2', '54', 'Padaria Pão Quente', 'O pão da sua manhã', 'Padarias', '5132211001', '51991001001', 'pao@portal.example', 'www.paoquente.example',
  'Rua', 'dos Andradas', '1200', 'Centro Histórico', 'Porto Alegre', '90020008', 'RS', '-30.0305172', '-51.2295151', 'Fornadas a cada hora.', '1'),
 ('00001002', '2', '54', 'Cantina Bella Itália', 'Massas da casa', 'Restaurantes', '5132211002', '', 'bella@portal.example', '',
  'Av.', 'Borges de Medeiros', '850', 'Centro Histórico', 'Porto Alegre', '90020025', 'RS', '-30.0341873', '-51.2288256', '', '1'),
 ('00001003', '2', '54', 'Farmácia Saúde Já', 'Plantão 24 horas', 'Farmácias', '5132211003', '', '', '',
  'Rua', 'da Praia', '410', 'Centro Histórico', 'Porto Alegre', '90010000', 'RS', '-30.0289431', '-51.2271193', '', '0'),
 ('00001004', '2', '54', 'Auto Center Sul', '', 'Oficinas Mecânicas', '5132211004', '', '', '',
  'Av.', 'Ipiranga', '5300', 'Jardim Botânico', 'Porto Alegre', '90610000', 'RS', '-30.0566342', '-51.1797781', '', '0'),
 ('00001005', '2', '54', 'Oficina Serra Gaúcha', '', 'Oficinas Mecânicas', '5432211005', '', '', '',
  'Rua', 'Sinimbu', '1900', 'Centro', 'Caxias do Sul', '95020002', 'RS', '-29.1668157', '-51.1794117', '', '0'),
 ('00002001', '7', '56', 'Ótica Conveniada Visão', '', 'Farmácias', '5132217001', '', 'visao@portal.example', '',
  '', 'Rua dos Andradas, 1200', '', 'Centro Histórico', 'Porto Alegre', '90020008', 'RS', '-30.0277041', '-51.2287346', '', '0'),
 ('00002002', '7', '56', 'Academia Conveniada Forma', '', '', '5132217002', '', '', '',
  '', 'Avenida Ipiranga, 5300', '', 'Jardim Botânico', 'Porto Alegre', '90610000', 'RS', '-30.0566342', '-51.1797781', '', '0');

-- a contract sold (cto); cli = publisher; codcli = the client code of the advertiser's login (anunciantes.codigo, whose
-- cto and pagto the advertiser's central shows: the same contract); vendedor = usuarios.id of the seller, repres his name;
-- datavenda = sale date (the periods are its months); status A active / C cancelled; anx '1' = has attachments;
-- renovado = the cto that renewed it; pago 'True' once paid online; valores in reais
CREATE TABLE adm_contratos (cto TEXT PRIMARY KEY, cli TEXT, codguia TEXT, andautonum TEXT, codcli TEXT,
 autorizante TEXT DEFAULT '', cargo TEXT DEFAULT '', produto TEXT DEFAULT '', produto2 TEXT DEFAULT '', edicao TEXT DEFAULT '',
 modpagto TEXT DEFAULT '', valor REAL DEFAULT 0, desconto REAL DEFAULT 0, entrada REAL DEFAULT 0, vezes TEXT DEFAULT '1',
 valparcela REAL DEFAULT 0, iniciopagto TEXT DEFAULT '', datavenda TEXT, vendedor INTEGER, repres TEXT DEFAULT '',
 status TEXT DEFAULT 'A', anx TEXT DEFAULT '0', renovado TEXT DEFAULT '', pago TEXT DEFAULT 'False', pagodata TEXT DEFAULT '',
 senha TEXT DEFAULT '', texto TEXT DEFAULT '');
INSERT INTO adm_contratos (cto, cli, codguia, andautonum, codcli, autorizante, cargo, produto, edicao, modpagto, valor, entrada,
 vezes, valparcela, iniciopagto, datavenda, vendedor, repres, anx, pago) VALUES
 ('26-0451', '2', '54', '00001001', '4501', 'Maria Souza', 'Proprietária', 'Anúncio App', '2027', 'Boleto', 1200, 200, '5', 200,
  '10/01/2027', date('now', 'start of month', '+1 day'), 1001, 'Equipe', '1', 'True'),
 ('26-0452', '2', '54', '00001002', '4502', 'Giuseppe Rossi', 'Sócio', 'Combo', '2027', 'Cartão', 2400, 0, '12', 200,
  '10/01/2027', date('now', 'start of month', '+2 days'), 1001, 'Equipe', '0', 'False'),
 ('26-0453', '2', '54', '00001003', '4501', 'Ana Lima', 'Gerente', 'Anúncio Guia', '2027', 'Boleto', 800, 0, '4', 200,
  '10/01/2027', date('now', 'start of month', '+3 days'), 1001, 'Equipe', '0', 'True'),
 ('4901', '2', '54', '00001001', '4501', 'Maria Souza', 'Proprietária', 'Anúncio Guia', '2026', 'Boleto', 600, 0, '3', 200,
  '10/01/2026', date('now', 'start of month', '-20 days'), 1001, 'Equipe', '0', 'False'),
 ('4902', '2', '54', '00001002', '4502', 'Giuseppe Rossi', 'Sócio', 'Anúncio App', '2026', 'Cartão', 900, 0, '3', 300,
  '10/01/2026', date('now', 'start of month', '-25 days'), 1001, 'Equipe', '0', 'False'),
 ('7001', '7', '56', '00002001', '2001', 'Carlos Dias', 'Sócio', 'Associação Centro', '', 'À vista', 300, 0, '1', 300,
  '', date('now', 'start of month', '+1 day'), 1001, 'Equipe', '0', 'False'),
 ('7002', '7', '56', '00002002', '2002', 'Beatriz Melo', 'Gerente', 'Associação Centro', '', 'À vista', 450, 0, '1', 450,
  '', date('now', 'start of month', '+4 days'), 1001, 'Equipe', '1', 'False');
UPDATE adm_contratos SET renovado='26-0452' WHERE cto='4902';

-- the editorial insertions of a contract (keys as the app sends them; pc city to publish in, av activity,
-- tp figuração, pd produto, ed edição, t1-t3 texts; app/web 'TRUE'/'FALSE')
CREATE TABLE adm_insercoes (codigo INTEGER PRIMARY KEY AUTOINCREMENT, cto TEXT, nm TEXT, sn TEXT DEFAULT '', em TEXT DEFAULT '',
 st TEXT DEFAULT '', pc TEXT DEFAULT '', av TEXT DEFAULT '', tp TEXT DEFAULT '', pd TEXT DEFAULT '', ed TEXT DEFAULT '',
 t1 TEXT DEFAULT '', t2 TEXT DEFAULT '', t3 TEXT DEFAULT '', f1 TEXT DEFAULT '', f2 TEXT DEFAULT '', f3 TEXT DEFAULT '',
 c1 TEXT DEFAULT '', c2 TEXT DEFAULT '', c3 TEXT DEFAULT '', lo TEXT DEFAULT '', lg TEXT DEFAULT '', nu TEXT DEFAULT '',
 cm TEXT DEFAULT '', nc TEXT DEFAULT '', br TEXT DEFAULT '', cd TEXT DEFAULT '', cp TEXT DEFAULT '', uf TEXT DEFAULT '',
 ps TEXT DEFAULT '', lat TEXT DEFAULT '', lng TEXT DEFAULT '', app TEXT DEFAULT 'TRUE', web TEXT DEFAULT 'TRUE');
INSERT INTO adm_insercoes (cto, nm, sn, pc, av, tp, pd, ed, t1, f1, lo, lg, nu, br, cd, cp, uf, ps, lat, lng, app, web) VALUES
 ('26-0451', 'Padaria Pão Quente', 'O pão da sua manhã', 'Porto Alegre', 'Padarias', 'Destaque', 'Anúncio App', '2027',
  'Pães e doces', '5132211001', 'Rua', 'dos Andradas', '1200', 'Centro Histórico', 'Porto Alegre', '90020008', 'RS', 'Brasil',
  '-30.0305172', '-51.2295151', 'TRUE', 'TRUE'),
 ('26-0451', 'Padaria Pão Quente - Confeitaria', '', 'Canoas', 'Padarias', 'Simples', 'Anúncio Guia', '2027',
  'Bolos e tortas', '5132211001', 'Rua', 'dos Andradas', '1200', 'Centro Histórico', 'Porto Alegre', '90020008', 'RS', 'Brasil',
  '-30.0305172', '-51.2295151', 'FALSE', 'FALSE');

-- photos of the signed paper contracts (AdmAnexoFotos)
CREATE TABLE adm_anexos (id INTEGER PRIMARY KEY AUTOINCREMENT, cto TEXT, arquivo TEXT, tamanho INTEGER, origem TEXT,
 userid TEXT, data TEXT DEFAULT CURRENT_TIMESTAMP);
INSERT INTO adm_anexos (cto, arquivo, tamanho, origem, userid) VALUES ('26-0451', 'cto_26-0451_1.jpg', 2048, 'Adm_Add_06', '1001'),
 ('7002', 'cto_7002_1.jpg', 2048, 'Adm_Fornecedor_Editar', '1001');

-- default produto/edição the wizard offers for a client's city
CREATE TABLE adm_padrao (cli TEXT, cidade TEXT, pd TEXT, ed TEXT);
INSERT INTO adm_padrao VALUES ('2', 'Porto Alegre', 'Combo', '2027'), ('2', 'Caxias do Sul', 'Anúncio Guia', '2027');

-- the publisher's own invoices (Adm_Faturamento); vencimento ISO date; datapago '' = open
CREATE TABLE adm_faturas (id INTEGER PRIMARY KEY AUTOINCREMENT, cli TEXT, produto TEXT, vencimento TEXT, valor REAL,
 datapago TEXT DEFAULT '', formapago TEXT DEFAULT '', obs TEXT DEFAULT '');
INSERT INTO adm_faturas (cli, produto, vencimento, valor, datapago, formapago, obs) VALUES
 ('2', 'MENSALIDADE', date('now', 'start of month', '+4 days'), 350, date('now', 'start of month', '+2 days'), 'ONLINE', 'Mensalidade do app'),
 ('2', 'GUIA', date('now'), 120, '', '', 'Hospedagem do guia'),
 ('2', 'MENSALIDADE', date('now', 'start of month', '-5 days'), 350, '', '', 'Mensalidade do app');

-- free listings (Adm_Gratuito_Menu); codigo = andautonum
CREATE TABLE adm_gratuitos (codigo TEXT PRIMARY KEY, cli TEXT, codguia TEXT, nome TEXT, atividade TEXT, fone TEXT, endereco TEXT,
 criado TEXT);
INSERT INTO adm_gratuitos VALUES ('00003001', '2', '54', 'Chaveiro do Bairro', 'Chaveiros', '(51) 3221-3001', 'Rua da Praia, 900',
 date('now', '-40 days')), ('00003002', '2', '54', 'Costureira Dona Lia', 'Costura', '(51) 3221-3002', 'Rua Sinimbu, 40',
 date('now', '-10 days'));

-- what the guide's users did (Adm_Historico_Atividades): tipo CLICK/DOWNLOAD/FAVORITO/LOG/UPDATE/VISUALIZACAO,
-- plataforma APP/WEB, bot '1' = a robot; dados = the detail page (HTML)
CREATE TABLE adm_historico (id INTEGER PRIMARY KEY AUTOINCREMENT, cli TEXT, tipo TEXT, plataforma TEXT, bot TEXT DEFAULT '0',
 nome TEXT, txt TEXT, quando TEXT, dados TEXT);
INSERT INTO adm_historico (cli, tipo, plataforma, bot, nome, txt, quando, dados) VALUES
 ('2', 'VISUALIZACAO', 'APP', '0', 'Padaria Pão Quente', 'Visualização do cadastro', datetime('now', '-1 hours'), '<b>Padaria Pão Quente</b><br>Aberto pelo app, Porto Alegre'),
 ('2', 'CLICK', 'WEB', '0', 'Cantina Bella Itália', 'Clique no WhatsApp', datetime('now', '-2 hours'), '<b>Cantina Bella Itália</b><br>Clique no WhatsApp pelo site'),
 ('2', 'VISUALIZACAO', 'WEB', '1', 'Farmácia Saúde Já', 'Visita de robô de busca', datetime('now', '-3 hours'), '<b>Farmácia Saúde Já</b><br>Robô de busca'),
 ('2', 'FAVORITO', 'APP', '0', 'Auto Center Sul', 'Adicionado aos favoritos', datetime('now', '-5 hours'), '<b>Auto Center Sul</b><br>Favorito no app'),
 ('2', 'UPDATE', 'APP', '0', 'Oficina Serra Gaúcha', 'Publicação atualizada', datetime('now', '-1 days'), '<b>Oficina Serra Gaúcha</b><br>Nova publicação');

-- audience: one row per visit of a user to the guide (origem LINKS/PREVIEW/SITE/LINKSVA, plataforma WEB/APP, novo '1' = first
-- visit), one row per view of a listing, one row per click (tipo cal/ins/you/wha/lin/twi/fac/sit/sal/sfb/ema)
CREATE TABLE adm_visitas (id INTEGER PRIMARY KEY AUTOINCREMENT, cli TEXT, usuario TEXT, plataforma TEXT, origem TEXT, novo TEXT, quando TEXT);
INSERT INTO adm_visitas (cli, usuario, plataforma, origem, novo, quando) VALUES
 ('2', 'u1', 'APP', 'LINKS', '1', datetime('now', '-1 hours')), ('2', 'u2', 'WEB', 'SITE', '0', datetime('now', '-2 hours')),
 ('2', 'u1', 'APP', 'LINKS', '0', datetime('now', '-2 days')), ('2', 'u3', 'WEB', 'PREVIEW', '1', datetime('now', '-3 days')),
 ('2', 'u4', 'APP', 'LINKSVA', '1', datetime('now', '-20 days')), ('2', 'u5', 'WEB', 'SITE', '0', datetime('now', '-10 days')),
 ('2', 'u6', 'APP', 'LINKS', '0', datetime('now', '-9 days'));
CREATE TABLE adm_visualizacoes (id INTEGER PRIMARY KEY AUTOINCREMENT, cli TEXT, andautonum TEXT, plataforma TEXT, origem TEXT, quando TEXT);
INSERT INTO adm_visualizacoes (cli, andautonum, plataforma, origem, quando) VALUES
 ('2', '00001001', 'APP', 'LINKS', datetime('now', '-1 hours')), ('2', '00001002', 'WEB', 'SITE', datetime('now', '-3 hours')),
 ('2', '00001001', 'APP', 'PREVIEW', datetime('now', '-4 days')), ('2', '00001003', 'WEB', 'LINKSVA', datetime('now', '-12 days'));
CREATE TABLE adm_cliques (id INTEGER PRIMARY KEY AUTOINCREMENT, cli TEXT, usuario TEXT, tipo TEXT, quando TEXT);
INSERT INTO adm_cliques (cli, usuario, tipo, quando) VALUES
 ('2', 'u1', 'wha', datetime('now', '-1 hours')), ('2', 'u2', 'cal', datetime('now', '-2 hours')), ('2', 'u1', 'wha', datetime('now', '-2 days')),
 ('2', 'u3', 'you', datetime('now', '-3 days')), ('2', 'u4', 'ins', datetime('now', '-5 days')), ('2', 'u5', 'sit', datetime('now', '-9 days'));

-- the shop that takes the online payments of contracts and of the publisher's invoices (R.string.lojapromolistas)
INSERT INTO lojas VALUES (900, 'Promo Listas', '54', 0, 'False', 'False');

-- the supplier guide's city, for the typed-address step of its new-supplier wizard
INSERT INTO adm_cidades VALUES ('Porto Alegre', '56');
