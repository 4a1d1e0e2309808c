-- ===== shop, owner side (stubs/portal/java/portal/ShopAdm.java): loaded after seed.sql and seed_shop.sql =====
-- The shops are seed.sql's lojas; their products, orders and buyer messages are seed_shop.sql's shop_*
-- tables, which the owner screens read and change. What only the owner side keeps is here.

-- settings of each shop, one row a name: senha (the shop admin password), the general, contact,
-- checkout, SEO, carrier and payment settings; read with a default when absent
CREATE TABLE shopadm_config (lojaid INTEGER, nome TEXT, valor TEXT, PRIMARY KEY (lojaid, nome));
INSERT INTO shopadm_config VALUES
 (301, 'senha', 'emporio1'), (301, 'aceite', 'MANUAL'), (301, 'online', 'True'), (301, 'estoque', 'True'),
 (301, 'aberto247', 'False'), (301, 'valor', '20,00'), (301, 'nome', 'Empório Central'),
 (301, 'msgoffline', 'Voltamos amanhã às 8h.'), (301, 'razaosocial', 'Empório Central Ltda.'),
 (301, 'endereco', 'Rua dos Andradas, 1000'), (301, 'bairro', 'Centro Histórico'), (301, 'cidade', 'Porto Alegre'),
 (301, 'cep', '90020-008'), (301, 'estado', 'RS'), (301, 'telefones', '(51) 3221-3001'), (301, 'whatsapp', '51999990301'),
 (301, 'email', 'emporio@portal.example'), (301, 'tags', 'queijo, salame, colonial'),
 (301, 'correios_ativo', 'True'), (301, 'cep_despacho', '90020-008'), (301, 'margem_correios', '1'),
 (301, 'pac', 'True'), (301, 'sedex', 'False'), (301, 'correios_telentrega', 'True'),
 (301, 'telentrega_ativo', 'True'), (301, 'margem_telentrega', '30'), (301, 'lat', '-30.0277041'), (301, 'lng', '-51.2287346'),
 (301, 'dinheiro_ativo', 'True'), (301, 'pagamento_online_ativo', 'True'), (301, 'cartao_credito_ativo', 'True'),
 (301, 'cartao_debito_ativo', 'False'), (301, 'parcelasmax', '3'), (301, 'pix_ativo', 'False'),
 (302, 'senha', 'cantina1'), (302, 'aceite', 'AUTOMATICO'), (302, 'nome', 'Cantina Bella Itália Delivery');

-- messages the portal sends (password reminders, order status notices to the buyer)
CREATE TABLE shopadm_emails (id INTEGER PRIMARY KEY AUTOINCREMENT, para TEXT, assunto TEXT, texto TEXT,
 em TEXT DEFAULT CURRENT_TIMESTAMP);

-- the free-shop offer shown to an advertiser (codigo = its client code) that has no shop yet
CREATE TABLE shopadm_oferta (id INTEGER PRIMARY KEY, txt1 TEXT, txt2 TEXT, txt3 TEXT);
INSERT INTO shopadm_oferta VALUES (1, 'LOJA VIRTUAL GRÁTIS',
 'Venda seus produtos no aplicativo do guia: catálogo, pedidos e entregas, sem mensalidade.',
 'Toque em continuar para criar sua loja agora. A senha inicial é PROMO.');

-- categories and manufacturers of a shop's catalogue (pai = name of the parent category, '' = none)
CREATE TABLE shopadm_categorias (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, nome TEXT, pai TEXT DEFAULT '',
 ordem INTEGER DEFAULT 1, disponivel TEXT DEFAULT 'True', importacao INTEGER DEFAULT 0);
INSERT INTO shopadm_categorias (id, lojaid, nome, pai, ordem, disponivel) VALUES
 (901, 301, 'Queijos', '', 1, 'True'), (902, 301, 'Embutidos', '', 2, 'True'), (903, 301, 'Doces', '', 3, 'False');
CREATE TABLE shopadm_fabricantes (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, nome TEXT, email TEXT DEFAULT '',
 descricao TEXT DEFAULT '', ordem INTEGER DEFAULT 1);
INSERT INTO shopadm_fabricantes (id, lojaid, nome, email, descricao, ordem) VALUES
 (951, 301, 'Laticínios Serra Alta', 'vendas@serraalta.example', 'Queijos da serra gaúcha.', 1),
 (952, 301, 'Frigorífico Vale Verde', 'contato@valeverde.example', 'Embutidos artesanais.', 2);

-- what the owner side keeps of a product beyond shop_produtos (same id)
CREATE TABLE shopadm_produtos (id INTEGER PRIMARY KEY, categoria TEXT DEFAULT '', seucodigo TEXT DEFAULT '',
 precopromodata TEXT DEFAULT '', vezes TEXT DEFAULT '1', tamanho TEXT DEFAULT '', pc TEXT DEFAULT 'unico',
 disponivel TEXT DEFAULT 'True', pidpai INTEGER DEFAULT 0, garantia TEXT DEFAULT '',
 em TEXT DEFAULT '1', at TEXT DEFAULT '10', lg TEXT DEFAULT '15', cp TEXT DEFAULT '20', dm TEXT DEFAULT '0', ps TEXT DEFAULT '0.5',
 set1 INTEGER DEFAULT 0, set2 INTEGER DEFAULT 0, set3 INTEGER DEFAULT 0, importacao INTEGER DEFAULT 0);
INSERT INTO shopadm_produtos (id, categoria, seucodigo, pc, set1) VALUES
 (4001, 'Queijos', 'Q1', 'custom_preco', 1101), (4002, 'Embutidos', 'S1', 'unico', 0), (4003, 'Doces', 'G1', 'unico', 0);

-- option sets of a shop (e.g. "Ponto") and their items; a product's slot 1..3 links a set
CREATE TABLE shopadm_sets (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, nome TEXT, importacao INTEGER DEFAULT 0);
INSERT INTO shopadm_sets (id, lojaid, nome) VALUES (1101, 301, 'Ponto'), (1102, 301, 'Embalagem');
CREATE TABLE shopadm_setitens (id INTEGER PRIMARY KEY AUTOINCREMENT, setid INTEGER, nome TEXT, codigo TEXT DEFAULT '',
 seucodigo TEXT DEFAULT '', qt TEXT DEFAULT '0', ds TEXT DEFAULT '', dp TEXT DEFAULT 'True',
 v1 TEXT DEFAULT '0,00', v2 TEXT DEFAULT '0,00', v3 TEXT DEFAULT '0,00', v4 TEXT DEFAULT '0,00', v5 TEXT DEFAULT '0,00');
INSERT INTO shopadm_setitens (setid, nome, codigo, qt, v1, dp) VALUES
 (1101, 'Meia cura', 'MC', '10', '0,00', 'True'), (1101, 'Curado', 'CU', '4', '4,00', 'True'),
 (1102, 'Presente', 'PR', '0', '5,00', 'True');
-- how a product uses each slot: e = choice type 1/2/3, x = max choices, p = charge the highest price
CREATE TABLE shopadm_slots (produtoid INTEGER, opcao TEXT, e TEXT DEFAULT '1', x TEXT DEFAULT '1', p TEXT DEFAULT 'False',
 PRIMARY KEY (produtoid, opcao));
INSERT INTO shopadm_slots VALUES (4001, '1', '1', '1', 'False');

-- delivery areas and fees (tipo CORREIOS or TELENTREGA; bairro PADRÃO = the whole city)
CREATE TABLE shopadm_entregas (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, tipo TEXT, uf TEXT DEFAULT 'RS',
 cidade TEXT DEFAULT '', bairro TEXT DEFAULT '', prazo TEXT DEFAULT '0', valor TEXT DEFAULT '0,00');
INSERT INTO shopadm_entregas (lojaid, tipo, uf, cidade, bairro, prazo, valor) VALUES
 (301, 'TELENTREGA', 'RS', 'Porto Alegre', 'Centro Histórico', '40', '6,00'),
 (301, 'TELENTREGA', 'RS', 'Porto Alegre', 'Farroupilha', '50', '8,00'),
 (301, 'CORREIOS', 'BR', 'PADRÃO', 'PADRÃO', '0', '0,00');

-- card brands a shop accepts (tipo CC credit, CD debit) out of the brand list
CREATE TABLE shopadm_bandeiras (nome TEXT PRIMARY KEY);
INSERT INTO shopadm_bandeiras VALUES ('Visa'), ('Mastercard'), ('Elo'), ('Hipercard'), ('American Express');
CREATE TABLE shopadm_cartoes (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, tipo TEXT, nome TEXT DEFAULT '');
INSERT INTO shopadm_cartoes (lojaid, tipo, nome) VALUES (301, 'CC', 'Visa'), (301, 'CC', 'Mastercard'), (301, 'CD', 'Elo');

-- buyers' reviews of orders are avaliacoes (seed_account.sql, mk '1', loja = lojas.id); the shop's
-- conversation about each (en '0' = from the shop) and the reviews the shop has read
CREATE TABLE shopadm_avaliacoes_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, avaliacaoid INTEGER, en TEXT, texto TEXT, em TEXT);
CREATE TABLE shopadm_avaliacoes_lidas (avaliacaoid INTEGER PRIMARY KEY);
INSERT INTO avaliacoes (id, mk, pedido, loja, loja_tipo, userid, comprador, codguia, resposta, estrelas, nota, comentario, data) VALUES
 (851, '1', '7001', '301', '1', '1001', '501', '54', '', 4, 8, 'Queijo ótimo, mas a entrega atrasou um pouco.', '2026-11-21 09:00'),
 (852, '1', '7002', '301', '1', '1001', '501', '54', '', 5, 10, 'Tudo certo, recomendo.', '2026-12-02 10:00');
INSERT INTO shopadm_avaliacoes_lidas VALUES (852);

-- help topics for sellers (ajuda of seed_account.sql, publico VENDEDOR)
INSERT INTO ajuda (id, publico, titulo, subtitulo, palavras, texto, vejatambem) VALUES
 (201, 'VENDEDOR', 'Como aceitar um pedido', 'Pedidos', 'aceitar pedido novo alarme',
  'Com o aceite MANUAL, o painel avisa cada pedido novo. {Toque no aviso para aceitar.}', '202'),
 (202, 'VENDEDOR', 'Mudar o status do pedido', 'Pedidos', 'status preparo envio entrega cancelar rastreio',
  'Em Pedidos, toque no pedido e em STATUS; o comprador recebe um e-mail a cada mudança.', '201'),
 (203, 'VENDEDOR', 'Cadastrar produtos', 'Catálogo', 'produto preco foto categoria',
  'Em Produtos, toque em Adicionar Produto e preencha nome, preço e descrição.', '');

-- a new order waiting to be accepted, for the dashboard's watch
INSERT INTO shop_pedidos (id, buyboxid, userid, ecomuserid, lojaid, valor, frete, formapagto, parcelas, docnotafiscal, cartao,
 entregametodo, endentrega, resumo, sit_obs, pedido_em) VALUES
 (7003, 0, '1001', '501', 301, '32.90', '8.00', 'DINHEIRO', '1', '', '', 'Telentrega', 'Avenida João Pessoa, 1000 ap 301',
  '1 x Queijo colonial (Meia cura) R$ 32,90', 'pedido', strftime('%Y-%m-%d %H:%M', 'now', 'start of month', '+8 hours', '+30 minutes'));
-- an accepted order whose status the shop moves on
INSERT INTO shop_pedidos (id, buyboxid, userid, ecomuserid, lojaid, valor, frete, formapagto, parcelas, docnotafiscal, cartao,
 entregametodo, endentrega, resumo, sit_obs, pedido_em, aceito_em) VALUES
 (7004, 0, '1001', '501', 301, '24.50', '8.00', 'PAGAMENTO ONLINE', '1', '', '', 'Correios', 'Rua dos Andradas, 1200',
  '1 x Salame italiano R$ 24,50', 'aceito', strftime('%Y-%m-%d %H:%M', 'now', 'start of month', '+6 hours'),
  strftime('%Y-%m-%d %H:%M', 'now', 'start of month', '+6 hours', '+10 minutes'));

-- model tables (ty '1' products with their categories) and option sets offered for import; nv '1' = new
CREATE TABLE shopadm_modelos (id INTEGER PRIMARY KEY, tipo TEXT, nome TEXT, resumo TEXT, novo TEXT DEFAULT '0');
INSERT INTO shopadm_modelos VALUES
 (1, 'tab', 'Padaria básica', 'Pães e bolos mais vendidos', '1'),
 (2, 'tab', 'Mercearia', 'Itens de mercearia', '0'),
 (3, 'set', 'Tamanhos P M G', 'Pequeno, médio e grande', '1'),
 (4, 'set', 'Sabores de suco', 'Laranja, uva e limão', '0');
CREATE TABLE shopadm_modelo_itens (modeloid INTEGER, categoria TEXT, nome TEXT, preco TEXT);
INSERT INTO shopadm_modelo_itens VALUES
 (1, 'Pães', 'Pão francês', '0.80'), (1, 'Pães', 'Pão de milho', '9.50'), (1, 'Bolos', 'Bolo de cenoura', '25.00'),
 (2, 'Grãos', 'Arroz 5 kg', '27.90'), (2, 'Grãos', 'Feijão 1 kg', '8.90'),
 (3, '', 'Pequeno', '0,00'), (3, '', 'Médio', '2,00'), (3, '', 'Grande', '4,00'),
 (4, '', 'Laranja', '0,00'), (4, '', 'Uva', '0,00'), (4, '', 'Limão', '0,00');
CREATE TABLE shopadm_importacoes (id INTEGER PRIMARY KEY AUTOINCREMENT, lojaid INTEGER, modeloid INTEGER, tipo TEXT, nome TEXT);

-- uploaded pictures of products, option items, categories and manufacturers (arquivo = prefix+id_foto.jpg)
CREATE TABLE shopadm_fotos (arquivo TEXT PRIMARY KEY, lojaid INTEGER, dados BLOB, em TEXT DEFAULT CURRENT_TIMESTAMP);
