-- ===== advertiser (stubs/portal/java/portal/Advertiser.java): the advertiser's central =====
-- codigo/codcli = the client code of an ANUNCIANTE login (logins, account area); one row per listing (cadastros)
CREATE TABLE anunciantes (codigo TEXT, andautonum TEXT, cto TEXT, edicao TEXT, pagto TEXT, recibo TEXT, letshare TEXT DEFAULT '0',
 msg TEXT DEFAULT '', ecom_loja_id TEXT DEFAULT '0', cto_assinado TEXT DEFAULT 'S', slogan TEXT DEFAULT '', introducao TEXT DEFAULT '',
 PRIMARY KEY (codigo, andautonum));
INSERT INTO anunciantes (codigo, andautonum, cto, edicao, pagto, recibo, letshare, msg, ecom_loja_id, slogan, introducao) VALUES
 ('4501', '00001001', '26-0451', '2026', 'True', '1', '1', '', '301', 'O pão mais quente do Centro', 'Fornadas o dia todo desde 1998.'),
 ('4501', '00001003', '26-0453', '2026', 'True', '1', '1', '', '301', '', ''),
 ('4502', '00001002', '26-0452', '2026', 'False', '1', '0', 'Seu contrato aguarda pagamento.', '0', '', ''),
 ('4503', '00001003', '26-0454', '2026', 'True', '1', '0', '', '0', '', '');
-- ecom_loja_id: the client's shop, the same on each of its listings; cto_assinado '0' = the free-shop offer not yet taken
UPDATE anunciantes SET cto_assinado='0' WHERE codigo='4503';
-- the dashboard's section flags (uma posts, urs social, ucm/uch/ucr amenities, upg payments, uho hours, umd SEO, ...)
CREATE TABLE secoes (codcli TEXT, flag TEXT, valor TEXT, PRIMARY KEY (codcli, flag));
INSERT INTO secoes VALUES ('4501', 'uma', '1'), ('4501', 'urs', '1'), ('4501', 'ucm', '1'), ('4501', 'upg', '1'), ('4501', 'uho', '1'),
 ('4501', 'umd', '1'), ('4501', 'pdoc', '1'), ('4501', 'voucher', '1');
CREATE TABLE cliques (id INTEGER PRIMARY KEY AUTOINCREMENT, objeto TEXT, codcli TEXT, andautonum TEXT, cto TEXT, nome TEXT, userid TEXT,
 data TEXT DEFAULT CURRENT_TIMESTAMP);
-- posts (materias, guide area): pinned, published, and their Facebook/Instagram share states (feed pf/pi, profile pfp/pip)
ALTER TABLE materias ADD COLUMN fixar TEXT DEFAULT '0';
ALTER TABLE materias ADD COLUMN publicar TEXT DEFAULT '1';
ALTER TABLE materias ADD COLUMN pf TEXT DEFAULT '';
ALTER TABLE materias ADD COLUMN pi TEXT DEFAULT '';
ALTER TABLE materias ADD COLUMN pfp TEXT DEFAULT '';
ALTER TABLE materias ADD COLUMN pip TEXT DEFAULT '';
UPDATE materias SET fixar='1', pf='1', pi='2' WHERE andautonum='00001001' AND ordem=2;
-- photos received (size only: the image host answers a placeholder for any name)
CREATE TABLE arquivos (id INTEGER PRIMARY KEY AUTOINCREMENT, codcli TEXT, tamanho INTEGER, data TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE assistente (id INTEGER PRIMARY KEY AUTOINCREMENT, codcli TEXT, modo TEXT, entrada TEXT, saida TEXT);
-- the Facebook pages (F) and Instagram accounts (I) a linked Meta account offers, and the client's picks
CREATE TABLE meta_paginas (codcli TEXT, tipo TEXT, id TEXT, nome TEXT, picture TEXT, url TEXT);
INSERT INTO meta_paginas VALUES
 ('4501', 'F', '7001', 'Padaria Pão Quente', 'https://www.portal.example/imagens/logos/l00001001.png', 'https://www.facebook.com/7001'),
 ('4501', 'F', '7002', 'Pão Quente Eventos', 'https://www.portal.example/imagens/logos/l00001001.png', 'https://www.facebook.com/7002'),
 ('4501', 'I', '8001', '@paoquente', 'https://www.portal.example/imagens/logos/l00001001.png', 'https://www.instagram.com/paoquente'),
 ('4501', 'I', '8002', '@paoquente.eventos', 'https://www.portal.example/imagens/logos/l00001001.png', 'https://www.instagram.com/paoquente.eventos');
CREATE TABLE meta_selecao (codcli TEXT PRIMARY KEY, facebook_page TEXT DEFAULT '', instagram_account TEXT DEFAULT '', shareoption TEXT DEFAULT '1');
-- social networks: s4 = "phone[/name][,phoneA[/nameA]][,phoneB[/nameB]]"
CREATE TABLE redes (codcli TEXT PRIMARY KEY, s1 TEXT, s2 TEXT, s3 TEXT, s4 TEXT, s5 TEXT, s6 TEXT, s7 TEXT);
INSERT INTO redes VALUES ('4501', 'facebook.com/paoquente', '@paoquente', 'www.paoquente.example', '(51) 99901-1001/Balcão', '', '', '');
-- amenities and payment methods: 3-digit codes, "/"-separated
CREATE TABLE extras (codcli TEXT PRIMARY KEY, extras TEXT);
INSERT INTO extras VALUES ('4501', '010/250/101/102/131/302');
CREATE TABLE horarios (id INTEGER PRIMARY KEY AUTOINCREMENT, codcli TEXT, dia_semana TEXT, ordem INTEGER, hora_abrir TEXT, hora_fechar TEXT);
INSERT INTO horarios (codcli, dia_semana, ordem, hora_abrir, hora_fechar) VALUES ('4501', 'SEG-SEX', 7, '07:00', '19:00'), ('4501', 'SÁB', 5, '07:00', '13:00');
CREATE TABLE metadados (codcli TEXT PRIMARY KEY, keywords TEXT, descricao TEXT);
INSERT INTO metadados VALUES ('4501', 'padaria, pão de queijo, bolos', 'Padaria no Centro Histórico de Porto Alegre.');
-- "Portal DOC": documents a client reads on the portal with their code and password (lido Y/N)
CREATE TABLE portaldocs (id INTEGER PRIMARY KEY AUTOINCREMENT, codcli TEXT, nome TEXT, codigo TEXT, senha TEXT, texto TEXT, lido TEXT, data TEXT);
INSERT INTO portaldocs (codcli, nome, codigo, senha, texto, lido, data) VALUES
 ('4501', 'Orçamento festa Silva', '4501-1', '3344', 'Orçamento de 200 salgados.', 'Y', datetime('now', '-3 days')),
 ('4501', 'Encomenda bolo Souza', '4501-2', '5566', 'Bolo de aipim para 30 pessoas.', 'N', datetime('now', '-1 days'));
CREATE TABLE portaldoc_config (codcli TEXT PRIMARY KEY, texto TEXT, sugestaocodigo TEXT, sugestaosenha TEXT);
-- coupons (salvo '0' = started in the designer, not saved yet), their designer fields, templates and uploads
CREATE TABLE vouchers (id INTEGER PRIMARY KEY AUTOINCREMENT, codcli TEXT, userid TEXT, imgfundo TEXT, tipofundo TEXT, nomexml TEXT,
 imagem INTEGER DEFAULT 0, data TEXT, salvo TEXT);
INSERT INTO vouchers (id, codcli, userid, imgfundo, tipofundo, nomexml, data, salvo) VALUES
 (1, '4501', '', 't1.jpg', 'templates', 'voucher_layout_5', datetime('now', '-5 days'), '1'),
 (2, '4501', '', 't2.jpg', 'templates', 'voucher_layout_5', datetime('now', '-2 days'), '1');
CREATE TABLE voucher_campos (docid TEXT, campo TEXT, valor TEXT, PRIMARY KEY (docid, campo));
INSERT INTO voucher_campos VALUES ('1', 'centrobig', '10% OFF'), ('1', 'validade', '31/12/2026'), ('1', 'codigo_cupom', 'PAO10'),
 ('2', 'centrobig', 'Café grátis'), ('2', 'validade', '30/11/2026'), ('2', 'codigo_cupom', 'CAFE'),
 ('t1', 'top1center', 'Promoção'), ('t1', 'centrobig', '20% OFF'), ('t2', 'top1center', 'Happy hour'), ('t3', 'top1center', 'Aniversário');
CREATE TABLE voucher_config (codcli TEXT PRIMARY KEY, msgtexto TEXT, assinatura TEXT);
INSERT INTO voucher_config VALUES ('4501', 'Apresente este cupom no caixa.', 'Padaria Pão Quente');
CREATE TABLE voucher_templates (id TEXT PRIMARY KEY, nome TEXT, img TEXT, novo TEXT, nomexml TEXT);
INSERT INTO voucher_templates VALUES ('1', 'Promoção de pães', 't1.jpg', '0', 'voucher_layout_5'), ('2', 'Café da tarde', 't2.jpg', '1', 'voucher_layout_5'),
 ('3', 'Aniversário', 't3.jpg', '0', 'voucher_layout_5');
CREATE TABLE voucher_uploads (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, nome TEXT, img TEXT, tamanho INTEGER);
