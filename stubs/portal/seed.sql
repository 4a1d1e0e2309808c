-- Seed of the portal stand-in's store (stubs/portal): loaded into a fresh target/portal/portal.db at each
-- start. Each area appends its own tables and rows under its own heading.

-- ===== shared: settings, guides, devices/users of the app, messages, shops =====
CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT);
INSERT INTO settings VALUES
 ('keymapapi', 'AIzaStandInGeocodingKey54'),          -- handed out by ret_abertura, checked by the geocoder
 ('firebasetoken', 'fcm-sender-54'),
 ('urlimagens', 'https://www.portal.example/imagens/'), -- logos/ and fotos/ of the businesses' posts
 ('criptokey', 'criptokey');                            -- = the app's R.string.criptokey (Codia)

-- one row per guide the app can be built for (cli = publisher); its flags go to the app at each start
CREATE TABLE guias (codguia TEXT PRIMARY KEY, cli TEXT, nome TEXT, estilo TEXT, versao INTEGER,
 email TEXT, site TEXT, geocaptura TEXT, entidades TEXT, loginobrigatorio TEXT, buscasugestao TEXT,
 as1 TEXT, as2 TEXT, as3 TEXT, as4 TEXT, as5 TEXT, as6 TEXT,
 viewbs TEXT, viewbt TEXT, viewupdates TEXT, viewlojas TEXT, viewnovos TEXT,
 followus TEXT, playback TEXT, titulo_updates TEXT);
INSERT INTO guias VALUES
 ('54', '2', 'Guia Lista Sul', '', 1, 'contato@portal.example', 'www.portal.example', '1', '0', '0', '1',
  '1', '1', '1', '0', '0', '0', '1', '1', '1', '0', '1', '0', '1', 'Atualizados recentemente'),
 ('52', '1', 'Guia Crtel', '', 1, 'crtel@portal.example', 'www.portal.example', '1', '0', '0', '1',
  '1', '1', '0', '0', '0', '0', '1', '1', '1', '0', '1', '0', '1', 'Novidades'),
 ('56', '7', 'Conveniar', 'entidadeguia', 1, 'conveniar@portal.example', 'www.portal.example', '1', '1', '1', '0',
  '0', '0', '0', '0', '0', '0', '0', '0', '1', '1', '1', '0', '1', 'Conveniados');

-- a device (or user) of the app: ret_user_registra_v6 adds one per install; status '1' = blocked
CREATE TABLE usuarios (id INTEGER PRIMARY KEY AUTOINCREMENT, cli TEXT, codguia TEXT, os TEXT,
 sdkversion TEXT, sdkrelease TEXT, versaoapp TEXT, darkmode TEXT, shareid TEXT,
 status TEXT DEFAULT '0', admin INTEGER DEFAULT 0, admin_status TEXT DEFAULT '', msg_admin TEXT DEFAULT '',
 ecomuserid TEXT DEFAULT '0', firebasetoken TEXT DEFAULT '', sw TEXT, sh TEXT, aberturas INTEGER DEFAULT 0,
 errreinit TEXT DEFAULT '', metodo TEXT, pais TEXT, uf TEXT, cidade TEXT, bairro TEXT, cep TEXT,
 logradouro TEXT, numero TEXT, lat REAL, lng REAL, criado TEXT DEFAULT CURRENT_TIMESTAMP);
INSERT INTO usuarios (id, cli, codguia, os, versaoapp, status, admin, admin_status, msg_admin, ecomuserid) VALUES
 (1001, '2', '54', 'AND', '1', '0', 9, 'Equipe', 'Reunião da equipe na sexta.', '501'),
 (1002, '2', '54', 'AND', '1', '1', 0, '', '', '0');

CREATE TABLE mensagens (id INTEGER PRIMARY KEY AUTOINCREMENT, userid INTEGER, titulo TEXT, texto TEXT,
 lida INTEGER DEFAULT 0, data TEXT DEFAULT CURRENT_TIMESTAMP);
INSERT INTO mensagens (userid, titulo, texto, lida) VALUES
 (1001, 'Bem-vindo', 'Seu acesso de equipe está ativo.', 1),
 (1001, 'Contratos', 'Há 2 contratos para renovar.', 0);

-- shops; dono = usuarios.id of the owner (sent to the app as el/ln/cr/et)
CREATE TABLE lojas (id INTEGER PRIMARY KEY, nome TEXT, codguia TEXT, dono INTEGER, correios TEXT, estoque TEXT);
INSERT INTO lojas VALUES (301, 'Empório Central', '54', 1001, 'True', 'False');

-- ===== guide: categories, activities, businesses (cadastros) and their posts (materias) =====
CREATE TABLE categorias (cat TEXT PRIMARY KEY, nome TEXT);
INSERT INTO categorias VALUES ('01', 'Alimentação'), ('02', 'Saúde'), ('03', 'Veículos');

CREATE TABLE atividades (id INTEGER PRIMARY KEY, cat TEXT, nome TEXT, novo TEXT DEFAULT '0');
INSERT INTO atividades VALUES (11, '01', 'Padarias', '0'), (12, '01', 'Restaurantes', '1'),
 (21, '02', 'Farmácias', '0'), (31, '03', 'Oficinas Mecânicas', '0');

-- atualizado: last change (drives the "recently updated" strip); novo '1' = new advertiser
CREATE TABLE cadastros (andautonum TEXT PRIMARY KEY, codguia TEXT, nome TEXT, atividade INTEGER, logo TEXT,
 endereco TEXT, bairro TEXT, cidade TEXT, uf TEXT, cep TEXT, lat REAL, lng REAL, fone TEXT, atualizado TEXT,
 novo TEXT DEFAULT '0', entidade TEXT DEFAULT '', ativo TEXT DEFAULT '1');
INSERT INTO cadastros VALUES
 ('00001001', '54', 'Padaria Pão Quente', 11, 'l00001001.png', 'Rua dos Andradas, 1200', 'Centro Histórico',
  'Porto Alegre', 'RS', '90020-008', -30.0305172, -51.2295151, '(51) 3221-1001', datetime('now', '-2 hours'), '0', '', '1'),
 ('00001002', '54', 'Cantina Bella Itália', 12, 'l00001002.png', 'Av. Borges de Medeiros, 850', 'Centro Histórico',
  'Porto Alegre', 'RS', '90020-025', -30.0341873, -51.2288256, '(51) 3221-1002', datetime('now', '-1 day'), '1', '', '1'),
 ('00001003', '54', 'Farmácia Saúde Já', 21, 'l00001003.png', 'Rua da Praia, 410', 'Centro Histórico',
  'Porto Alegre', 'RS', '90010-000', -30.0289431, -51.2271193, '(51) 3221-1003', datetime('now', '-3 days'), '0', '', '1'),
 ('00001004', '54', 'Auto Center Sul', 31, 'l00001004.png', 'Av. Ipiranga, 5300', 'Jardim Botânico',
  'Porto Alegre', 'RS', '90610-000', -30.0566342, -51.1797781, '(51) 3221-1004', datetime('now', '-20 days'), '0', '', '1'),
 ('00001005', '54', 'Oficina Serra Gaúcha', 31, 'l00001005.png', 'Rua Sinimbu, 1900', 'Centro',
  'Caxias do Sul', 'RS', '95020-002', -29.1668157, -51.1794117, '(54) 3221-1005', datetime('now', '-4 hours'), '0', '', '1');

-- tipo: 0 text, 1 photo, 2 video; emateria '1' = a post
CREATE TABLE materias (id INTEGER PRIMARY KEY AUTOINCREMENT, andautonum TEXT, ordem INTEGER, tipo TEXT,
 legenda TEXT, texto TEXT, foto TEXT, video TEXT, height INTEGER, emateria TEXT DEFAULT '1', publicado TEXT);
INSERT INTO materias (andautonum, ordem, tipo, legenda, texto, foto, video, height, publicado) VALUES
 ('00001001', 1, '1', 'Pão de queijo saindo agora', 'Fornadas a cada hora, das 7h às 19h.', 'f00001001_1.jpg', '', 360, datetime('now', '-1 hours')),
 ('00001002', 1, '1', 'Rodízio de massas na quinta', 'Reserve sua mesa pelo telefone.', 'f00001002_1.jpg', '', 360, datetime('now', '-5 hours')),
 ('00001003', 1, '0', 'Plantão 24 horas', 'Atendimento farmacêutico todos os dias.', '', '', 0, datetime('now', '-1 days')),
 ('00001001', 2, '1', 'Bolo de aipim', 'Encomendas para festas.', 'f00001001_2.jpg', '', 360, datetime('now', '-2 days')),
 ('00001004', 1, '1', 'Revisão completa', 'Revisão com 20 itens e garantia.', 'f00001004_1.jpg', '', 360, datetime('now', '-3 days')),
 ('00001005', 1, '1', 'Troca de óleo na serra', 'Sem agendamento.', 'f00001005_1.jpg', '', 360, datetime('now', '-6 hours'));

-- ===== location: places for the reverse geocoder, CEPs for viacep =====
CREATE TABLE lugares (id INTEGER PRIMARY KEY, lat REAL, lng REAL, numero TEXT, rua TEXT, bairro TEXT,
 cidade TEXT, uf TEXT, estado TEXT, pais TEXT, cep TEXT);
INSERT INTO lugares VALUES
 (1, -30.0346471, -51.2176584, '1000', 'Avenida João Pessoa', 'Farroupilha', 'Porto Alegre', 'RS', 'Rio Grande do Sul', 'Brasil', '90040-000'),
 (2, -30.0277041, -51.2287346, '1200', 'Rua dos Andradas', 'Centro Histórico', 'Porto Alegre', 'RS', 'Rio Grande do Sul', 'Brasil', '90020-008'),
 (3, -30.0566342, -51.1797781, '5300', 'Avenida Ipiranga', 'Jardim Botânico', 'Porto Alegre', 'RS', 'Rio Grande do Sul', 'Brasil', '90610-000'),
 (4, -29.1668157, -51.1794117, '1900', 'Rua Sinimbu', 'Centro', 'Caxias do Sul', 'RS', 'Rio Grande do Sul', 'Brasil', '95020-002');

CREATE TABLE ceps (cep TEXT PRIMARY KEY, logradouro TEXT, bairro TEXT, localidade TEXT, uf TEXT);
INSERT INTO ceps VALUES
 ('90040000', 'Avenida João Pessoa', 'Farroupilha', 'Porto Alegre', 'RS'),
 ('90020008', 'Rua dos Andradas', 'Centro Histórico', 'Porto Alegre', 'RS'),
 ('95020002', 'Rua Sinimbu', 'Centro', 'Caxias do Sul', 'RS'),
 ('90000000', '', '', 'Porto Alegre', 'RS');

-- ===== sales staff's lists, sent to admin devices by adm_db_int_atualizar2 =====
CREATE TABLE adm_figuracoes (figuracao TEXT);
INSERT INTO adm_figuracoes VALUES ('Simples'), ('Destaque'), ('Super Destaque');
CREATE TABLE adm_produtos (produto TEXT);
INSERT INTO adm_produtos VALUES ('Anúncio Guia'), ('Anúncio App'), ('Combo');
CREATE TABLE adm_edicoes (edicao TEXT, codguia TEXT);
INSERT INTO adm_edicoes VALUES ('2026', '54'), ('2027', '54'), ('2026', '52');
CREATE TABLE adm_cidades (cidade TEXT, codguia TEXT);
INSERT INTO adm_cidades VALUES ('Porto Alegre', '54'), ('Canoas', '54'), ('Caxias do Sul', '54'), ('Pelotas', '52');
