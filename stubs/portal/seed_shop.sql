-- ===== shop, buyer side (stubs/portal/java/portal/Shop.java): loaded after seed.sql =====
-- The stores themselves are seed.sql's lojas (301 Empório Central); shop_lojas holds what the buyer
-- screens show of each store, and adds a delivery restaurant (302).
INSERT OR IGNORE INTO lojas (id, nome, codguia, dono, correios, estoque) VALUES (302, 'Cantina Bella Itália Delivery', '54', 0, 'False', 'False'),
 (303, 'Casa do Mate', '54', 0, 'True', 'False');

-- classe: Standard (products, Correios) or Delivery (restaurant, telentrega); sit OPEN/CLOSED;
-- telentrega 'OK'/'NOK' with its fee, time (min) and radius (km); valorminimo = minimum order
CREATE TABLE IF NOT EXISTS shop_lojas (lojaid INTEGER PRIMARY KEY, classe TEXT, tipo TEXT, sit TEXT, sitobs TEXT,
 fone TEXT, endereco TEXT, msg TEXT, dados TEXT, social4 TEXT, email TEXT, cartola TEXT, valorminimo TEXT,
 correios TEXT, telentrega TEXT, tx_telentrega TEXT, prazo_telentrega TEXT, margem_telentrega TEXT, demo TEXT DEFAULT 'False');
INSERT INTO shop_lojas VALUES
 (301, 'Standard', 'Empório e mercearia', 'OPEN', '', '(51) 3221-3001', 'Rua dos Andradas, 1000 - Centro Histórico, Porto Alegre',
  '', 'Produtos coloniais da serra gaúcha.', '51999990301', 'emporio@portal.example', 'cartola301.jpg', '20.00',
  'OK', 'OK', '8.00', '60', '10', 'False'),
 (302, 'Delivery', 'Massas e pizzas', 'OPEN', '', '(51) 3221-3002', 'Av. Borges de Medeiros, 850 - Centro Histórico, Porto Alegre',
  '', 'Entregamos em até 45 minutos.', '', 'cantina@portal.example', 'cartola302.jpg', '30.00',
  'NOK', 'OK', '5.00', '45', '5', 'False'),
 (303, 'Standard', 'Ervas e chás', 'OPEN', '', '(51) 3221-3003', 'Rua da Praia, 500 - Centro Histórico, Porto Alegre',
  '', 'Erva-mate moída na hora.', '', 'mate@portal.example', 'cartola303.jpg', '10.00', 'OK', 'NOK', '0', '0', '0', 'False');

-- payment methods of each store: comodidade as the app shows it, codigo = its icon cfp<codigo>
-- (PAGAMENTO ONLINE shows the pagtoonline icon), cat = the group it is listed under
CREATE TABLE IF NOT EXISTS shop_formaspagto (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, comodidade TEXT,
 codigo TEXT, cat TEXT, parcelasmax TEXT, img TEXT, instrucoes TEXT);
INSERT INTO shop_formaspagto (lojaid, comodidade, codigo, cat, parcelasmax, img, instrucoes) VALUES
 (301, 'DINHEIRO', '000', 'Na entrega', '1', 'cfp000', 'Pague em dinheiro na entrega.'),
 (301, 'CARTÃO NA ENTREGA', '002', 'Na entrega', '1', 'cfp002', 'Leve a maquininha: o entregador aceita crédito e débito.'),
 (301, 'PAGAMENTO ONLINE', '001', 'Online', '3', 'pagtoonline', 'Cobrança no cartão ao confirmar.'),
 (302, 'DINHEIRO', '000', 'Na entrega', '1', 'cfp000', 'Pague em dinheiro na entrega.'),
 (302, 'CARTÃO NA ENTREGA', '002', 'Na entrega', '1', 'cfp002', 'O entregador leva a maquininha.'),
 (303, 'PAGAMENTO ONLINE', '001', 'Online', '2', 'pagtoonline', 'Cobrança no cartão ao confirmar.');

-- products; custom1..3 = option slot of the product (1, 2, 3 = the options of that slot in
-- shop_opcoes), tipo1..3 = how it is picked (1 one, 2 several, 3 n picks), max1..3 = picks
CREATE TABLE IF NOT EXISTS shop_produtos (id INTEGER PRIMARY KEY, lojaid INTEGER, nome TEXT, codigo TEXT,
 descricao TEXT, caracteristicas TEXT, preco TEXT, precopromo TEXT, img TEXT, estoque INTEGER, destaque TEXT,
 titulo1 TEXT DEFAULT '', tipo1 TEXT DEFAULT '', max1 TEXT DEFAULT '0',
 titulo2 TEXT DEFAULT '', tipo2 TEXT DEFAULT '', max2 TEXT DEFAULT '0',
 titulo3 TEXT DEFAULT '', tipo3 TEXT DEFAULT '', max3 TEXT DEFAULT '0', preco3max TEXT DEFAULT 'False',
 obs TEXT DEFAULT '1', shares INTEGER DEFAULT 0, ativo TEXT DEFAULT '1');
INSERT INTO shop_produtos (id, lojaid, nome, codigo, descricao, caracteristicas, preco, precopromo, img, estoque, destaque, titulo1, tipo1, max1) VALUES
 (4001, 301, 'Queijo colonial', 'QC-01', 'Queijo colonial maturado, peça de 500 g.', 'Peso: 500 g<br>Validade: 60 dias', '32.90', '', 'p4001.jpg', 12, '1', 'Ponto', '1', '1'),
 (4002, 301, 'Salame italiano', 'SI-02', 'Salame tipo italiano, 400 g.', 'Peso: 400 g', '24.50', '29.90', 'p4002.jpg', 5, '1', '', '', '0'),
 (4003, 301, 'Geleia de uva', 'GU-03', 'Geleia artesanal de uva bordô, 300 g.', 'Peso: 300 g', '14.00', '', 'p4003.jpg', 30, '0', '', '', '0'),
 (4101, 302, 'Pizza grande', 'PZ-G', 'Pizza de 8 fatias.', '', '59.00', '', 'p4101.jpg', 99, '1', 'Sabor', '1', '1'),
 (4102, 302, 'Lasanha à bolonhesa', 'LA-01', 'Porção para duas pessoas.', '', '48.00', '', 'p4102.jpg', 99, '1', '', '', '0'),
 (4201, 303, 'Erva-mate nativa', 'EM-01', 'Erva-mate nativa moída grossa, 1 kg.', 'Peso: 1 kg', '22.00', '', 'p4201.jpg', 40, '0', '', '', '0');

CREATE TABLE IF NOT EXISTS shop_opcoes (id INTEGER PRIMARY KEY AUTOINCREMENT, produtoid INTEGER, custom TEXT,
 opcao TEXT, valor TEXT, codigo TEXT, imagem TEXT DEFAULT '0', descricao TEXT DEFAULT '');
INSERT INTO shop_opcoes (produtoid, custom, opcao, valor, codigo) VALUES
 (4001, '1', 'Meia cura', '0.00', 'MC'), (4001, '1', 'Curado', '4.00', 'CU'),
 (4101, '1', 'Margherita', '0.00', 'MG'), (4101, '1', 'Calabresa', '0.00', 'CA'), (4101, '1', 'Quatro queijos', '6.00', 'QQ');

-- buyers of the shop (usuarios.ecomuserid points here); senha in clear: a stand-in
CREATE TABLE IF NOT EXISTS shop_ecomusers (id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, email TEXT UNIQUE, senha TEXT,
 ddd TEXT, fone TEXT, birthday TEXT DEFAULT '', document TEXT DEFAULT '', documenttype TEXT DEFAULT '',
 endid INTEGER DEFAULT 0, moip_id TEXT DEFAULT '');
INSERT INTO shop_ecomusers (id, nome, email, senha, ddd, fone, birthday, document, documenttype, endid) VALUES
 (501, 'Ana Compradora', 'ana@exemplo.com.br', 'ana123', '51', '999990501', '1990-04-12', '12345678909', 'CPF', 601),
 (502, 'Bruno Comprador', 'bruno@exemplo.com.br', 'bruno12', '54', '999990502', '', '', '', 603);

CREATE TABLE IF NOT EXISTS shop_enderecos (id INTEGER PRIMARY KEY AUTOINCREMENT, ecomuserid INTEGER, pais TEXT, uf TEXT,
 cidade TEXT, bairro TEXT, cep TEXT, logra TEXT, logradouro TEXT, numero TEXT, complemento TEXT, sem_complemento TEXT,
 referencia TEXT, lat REAL, lng REAL, ativo TEXT DEFAULT '1');
INSERT INTO shop_enderecos (id, ecomuserid, pais, uf, cidade, bairro, cep, logra, logradouro, numero, complemento, sem_complemento, referencia, lat, lng) VALUES
 (601, 501, 'Brasil', 'RS', 'Porto Alegre', 'Farroupilha', '90040-000', 'Avenida', 'João Pessoa', '1000', 'ap 301', 'False', 'Em frente ao parque', -30.0346471, -51.2176584),
 (602, 501, 'Brasil', 'RS', 'Porto Alegre', 'Centro Histórico', '90020-008', 'Rua', 'dos Andradas', '1200', '', 'True', '', -30.0277041, -51.2287346),
 (603, 502, 'Brasil', 'RS', 'Caxias do Sul', 'Centro', '95020-002', 'Rua', 'Sinimbu', '1900', '', 'True', '', -29.1668157, -51.1794117);

-- the server-side basket of an app user (userid = usuarios.id), one open per user; itens with the
-- price of one unit with its options
CREATE TABLE IF NOT EXISTS shop_buybox (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, ecomuserid TEXT, lojaid INTEGER,
 status TEXT DEFAULT 'aberta', entregametodo TEXT DEFAULT '', entregavalor TEXT DEFAULT '0', entregaprazo TEXT DEFAULT '',
 formapagto TEXT DEFAULT '', parcelasmax TEXT DEFAULT '1');
CREATE TABLE IF NOT EXISTS shop_buybox_itens (id INTEGER PRIMARY KEY AUTOINCREMENT, buyboxid INTEGER, produtoid INTEGER,
 nome TEXT, opcoes TEXT, codigo TEXT, preco TEXT, quantidade INTEGER, obs TEXT, img TEXT);

-- orders; sit_obs = pedido/aceito/preparo/despacho/entregue/cancelado, with the time of each step
CREATE TABLE IF NOT EXISTS shop_pedidos (id INTEGER PRIMARY KEY AUTOINCREMENT, buyboxid INTEGER, userid TEXT, ecomuserid TEXT,
 lojaid INTEGER, valor TEXT, frete TEXT, formapagto TEXT, parcelas TEXT, docnotafiscal TEXT, cartao TEXT,
 entregametodo TEXT, endentrega TEXT, resumo TEXT, sit_obs TEXT DEFAULT 'pedido', pedido_em TEXT,
 aceito_em TEXT DEFAULT '', preparo_em TEXT DEFAULT '', despacho_em TEXT DEFAULT '', entregue_em TEXT DEFAULT '',
 cancelado_em TEXT DEFAULT '', visto TEXT DEFAULT 'False', emailcac TEXT DEFAULT 'False', emailvac TEXT DEFAULT 'False',
 rastreio TEXT DEFAULT '', avaliado TEXT DEFAULT '0', txtpedido TEXT DEFAULT '', txtpedidoitem TEXT DEFAULT '');
INSERT INTO shop_pedidos (id, buyboxid, userid, ecomuserid, lojaid, valor, frete, formapagto, parcelas, docnotafiscal, cartao,
 entregametodo, endentrega, resumo, sit_obs, pedido_em, aceito_em, preparo_em, despacho_em, entregue_em, emailcac, emailvac, rastreio,
 txtpedido, txtpedidoitem) VALUES
 (7001, 0, '1001', '501', 301, '58.90', '8.00', 'DINHEIRO', '1', '', '', 'Telentrega', 'Avenida João Pessoa, 1000 ap 301', '1 x Queijo colonial (Curado) R$ 36,90<br>1 x Geleia de uva R$ 14,00',
  'entregue', '2026-11-20 10:00', '2026-11-20 10:05', '2026-11-20 10:20', '2026-11-20 10:40', '2026-11-20 11:30', 'True', 'True', '',
  '-001;301;1;Queijo colonial;Curado;4001;;0;1;QC 01; !-001;301;2;Geleia de uva;;4003;;0;1;GU 03; !',
  '-001;301;1;0;Queijo colonial;4001;;32.90;QC 01;; !-001;301;1;1;Curado;4001;Curado;4.00;CU; ;Ponto!-001;301;2;0;Geleia de uva;4003;;14.00;GU 03;; !'),
 (7002, 0, '1001', '501', 302, '64.00', '5.00', 'CARTÃO NA ENTREGA', '1', '', '', 'Telentrega', 'Avenida João Pessoa, 1000 ap 301', '1 x Pizza grande (Calabresa) R$ 59,00',
  'aceito', '2026-12-01 19:00', '2026-12-01 19:03', '', '', '', 'True', 'True', '', '', '');

-- messages between buyers and sellers about a product: one thread per (ecomuser, product), en '0' = from the seller
CREATE TABLE IF NOT EXISTS shop_conversas (id INTEGER PRIMARY KEY AUTOINCREMENT, ecomuserid INTEGER, lojaid INTEGER, produtoid INTEGER, lida TEXT DEFAULT '0');
CREATE TABLE IF NOT EXISTS shop_mensagens (id INTEGER PRIMARY KEY AUTOINCREMENT, conversaid INTEGER, en TEXT, texto TEXT, em TEXT);
INSERT INTO shop_conversas (id, ecomuserid, lojaid, produtoid, lida) VALUES (801, 501, 301, 4001, '0'), (802, 501, 301, 4002, '1');
INSERT INTO shop_mensagens (conversaid, en, texto, em) VALUES
 (801, '1', 'O queijo é de leite cru?', '2026-12-02 09:00'), (801, '0', 'Não, é pasteurizado.', '2026-12-02 09:30'),
 (802, '1', 'Tem salame picante?', '2026-11-28 15:00'), (802, '0', 'Só o tradicional por enquanto.', '2026-11-28 16:10');

-- Home's feed shows the shop's products as posts (emateria '2', andautonum = the product's id); the
-- stand-in's feed joins each post to a listing, so the store has its guide listing under that code
INSERT INTO cadastros (andautonum, codguia, nome, logo, endereco, bairro, cidade, uf, cep, lat, lng, fone, atualizado) VALUES
 ('00004003', '54', 'Empório Central', 'l00004003.png', 'Rua dos Andradas, 1000', 'Centro Histórico', 'Porto Alegre', 'RS',
  '90020-008', -30.0278, -51.2290, '(51) 3221-3001', datetime('now', '-30 days'));
INSERT INTO materias (andautonum, ordem, tipo, legenda, texto, foto, video, height, emateria, publicado) VALUES
 ('00004003', 1, '1', 'Geleia de uva bordô', 'Artesanal, 300 g, por R$ 14,00 no Empório Central.', 'p4003.jpg', '', 360, '2', datetime('now', '-4 days'));
