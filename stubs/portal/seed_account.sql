-- ===== account (stubs/portal/java/portal/Account.java): logins, card sales, help, messages, offers, Meta link =====

-- entities whose members hold a card; negociacao FOLHA = paid through the payroll (DIRETA: no card sales);
-- maxparcelas = most installments, taxa = % kept from the merchant, fechamento = invoice closing day
CREATE TABLE entidades (id TEXT PRIMARY KEY, sigla TEXT, nome TEXT, negociacao TEXT, condicoes TEXT,
 maxparcelas INTEGER, taxa REAL, fechamento INTEGER);
INSERT INTO entidades VALUES
 ('3', 'ASSERV', 'Associação dos Servidores', 'FOLHA', 'Compras descontadas em folha, em até 6 vezes.', 6, 5.0, 20),
 ('4', 'CLUBEPOA', 'Clube Porto Alegre', 'DIRETA', 'Pagamento direto ao estabelecimento.', 1, 0, 10);

-- logins: tipo ANUNCIANTE (advertiser and card merchant, codigo = client code), ASSOCIADO (codigo = 12-digit
-- card; the members of the Conveniar guide 56), ADMIN (codigo ADMIN, typed as 00000); autonum = the advertiser's
-- number (its listing is '0000'||autonum);
-- lat/lng/local_em = where the card holder last said the card is (EcomCard)
CREATE TABLE logins (codigo TEXT PRIMARY KEY, senha TEXT, tipo TEXT, nome TEXT, cli TEXT, codguia TEXT,
 entidade_id TEXT DEFAULT '', autonum TEXT DEFAULT '', andautonum TEXT DEFAULT '', email TEXT DEFAULT '', fone TEXT DEFAULT '',
 limite REAL DEFAULT 0, architect TEXT DEFAULT '0', ativo TEXT DEFAULT '1', lat REAL, lng REAL, local_em TEXT);
INSERT INTO logins (codigo, senha, tipo, nome, cli, codguia, entidade_id, autonum, andautonum, email, fone, limite, architect) VALUES
 ('4501', 'pao123', 'ANUNCIANTE', 'Padaria Pão Quente', '2', '54', '3', '1001', '00001001', 'padaria@pao.example', '(51) 99901-1001', 0, '1'),
 ('4502', 'massa22', 'ANUNCIANTE', 'Cantina Bella Itália', '2', '54', '4', '1002', '00001002', 'cantina@bella.example', '(51) 99901-1002', 0, '0'),
 ('100200300401', '4321', 'ASSOCIADO', 'MARIA SOUZA', '7', '56', '3', '', '', 'maria@servidor.example', '(51) 98888-0401', 1000, '0'),
 ('100200300402', '1111', 'ASSOCIADO', 'JOÃO PEREIRA', '7', '56', '3', '', '', 'joao@servidor.example', '(51) 98888-0402', 300, '0'),
 ('100200300403', '2222', 'ASSOCIADO', 'ANA LIMA', '7', '56', '4', '', '', '', '', 500, '0'),
 ('100200300404', '5555', 'ASSOCIADO', 'PEDRO ALVES', '7', '56', '3', '', '', '', '', 800, '0'),
 ('4503', 'farma03', 'ANUNCIANTE', 'Farmácia Saúde Já', '2', '54', '3', '1003', '00001003', 'farmacia@saude.example', '(51) 99901-1003', 0, '0'),
 ('ADMIN', 'adm54', 'ADMIN', 'Carlos Admin', '2', '54', '', '', '', '', '', 0, '0');
UPDATE logins SET ativo='0' WHERE codigo='100200300403';

-- which device (usuarios.id) holds which login; logado '1' = the one in use there
CREATE TABLE login_devices (codigo TEXT, userid TEXT, logado TEXT DEFAULT '1');
-- an advertiser's listings
CREATE TABLE login_anuncios (codigo TEXT, andautonum TEXT);
INSERT INTO login_anuncios VALUES ('4501', '00001001'), ('4501', '00001003'), ('4502', '00001002');
-- the guide's promoted listings
CREATE TABLE promocoes (andautonum TEXT, ordem INTEGER);
INSERT INTO promocoes VALUES ('00001002', 1), ('00001004', 2);

-- code/password recovery offered by a guide, and the messages sent
CREATE TABLE recuperacao (codguia TEXT PRIMARY KEY, email TEXT, sms TEXT);
INSERT INTO recuperacao VALUES ('54', '1', '1'), ('52', '1', '0'), ('56', '1', '0');
CREATE TABLE envios (id INTEGER PRIMARY KEY AUTOINCREMENT, canal TEXT, destino TEXT, codigo TEXT, texto TEXT,
 data TEXT DEFAULT CURRENT_TIMESTAMP);

-- card sales (autorizacao = authorisation number); status A = authorised, C = cancelled; each installment is billed
-- in a month from the month after the sale
CREATE TABLE vendas (autorizacao INTEGER PRIMARY KEY AUTOINCREMENT, fornecedor TEXT, cartao TEXT, valor REAL, parcelas INTEGER,
 lojaid TEXT, userid TEXT, data TEXT DEFAULT CURRENT_TIMESTAMP, status TEXT DEFAULT 'A', motivo TEXT, avaliada TEXT DEFAULT '0');
INSERT INTO vendas (autorizacao, fornecedor, cartao, valor, parcelas, lojaid, data, avaliada) VALUES
 (7001, '4501', '100200300401', 120.00, 3, '00001001', datetime('now', 'start of month', '-1 month', '+1 day', '+10 hours'), '1'),
 (7002, '4501', '100200300401', 45.50, 1, '00001001', datetime('now', 'start of month', '+9 hours'), '0'),
 (7003, '4501', '100200300402', 80.00, 2, '00001001', datetime('now', 'start of month', '+11 hours'), '0');

-- help topics; publico APP (everyone) or ADM (admins); vejatambem = ids of related topics
CREATE TABLE ajuda (id INTEGER PRIMARY KEY, publico TEXT, titulo TEXT, subtitulo TEXT, palavras TEXT, texto TEXT,
 vejatambem TEXT DEFAULT '', leituras INTEGER DEFAULT 0);
INSERT INTO ajuda (id, publico, titulo, subtitulo, palavras, texto, vejatambem) VALUES
 (11, 'APP', 'Como fazer login', 'Acesso', 'entrar senha codigo acesso',
  'Toque em Login no menu, digite seu código ou cartão e a senha. {A senha diferencia maiúsculas.}', '12,13'),
 (12, 'APP', 'Esqueci minha senha', 'Acesso', 'recuperar senha email sms',
  'Na tela de login toque em Esqueci meu código ou senha e escolha e-mail ou SMS.', '11'),
 (13, 'APP', 'Trocar de login', 'Acesso', 'multi login conta trocar',
  'Em Trocar login escolha um dos logins já usados neste aparelho.', ''),
 (14, 'APP', 'Cartão do associado', 'Cartão', 'cartao saldo fatura compras limite',
  'Veja saldo, limite e faturas do seu cartão no menu Cartão.', ''),
 (76, 'ADM', 'Relatório de Atividades', 'Equipe', 'relatorio atividades historico', 'Lista as visitas e contatos registrados.', ''),
 (77, 'APP', 'Portal Doc', 'Anunciante', 'documentos contrato', 'Envie e consulte os documentos do seu anúncio.', ''),
 (78, 'APP', 'Voucher', 'Anunciante', 'voucher cupom desconto', 'Crie vouchers de desconto para seus clientes.', '');

-- messages: replies to the shared table mensagens, and devices that paused message notifications
CREATE TABLE mensagens_respostas (id INTEGER PRIMARY KEY AUTOINCREMENT, mensagem_id INTEGER, userid TEXT, texto TEXT,
 data TEXT DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE mensagens_pausa (userid TEXT PRIMARY KEY, pn TEXT);

-- pushes sent to devices (id = the push's pushid), marked read when opened
CREATE TABLE notificacoes (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, tipo TEXT, cadastro TEXT, titulo TEXT, msg TEXT,
 lida INTEGER DEFAULT 0, lida_em TEXT);

-- ratings of purchases (mk 2 = card purchase, 1 = shop order)
CREATE TABLE avaliacoes (id INTEGER PRIMARY KEY AUTOINCREMENT, mk TEXT, pedido TEXT, loja TEXT, loja_tipo TEXT, userid TEXT,
 comprador TEXT, codguia TEXT, resposta TEXT, estrelas INTEGER, nota INTEGER, comentario TEXT, data TEXT DEFAULT CURRENT_TIMESTAMP);

-- Codia keys for tokens sent by the app (newest version current), and the advertisers' Meta tokens
CREATE TABLE chaves (versao INTEGER PRIMARY KEY, chave TEXT);
INSERT INTO chaves VALUES (1, 'chave-antiga-01'), (2, 'k54-meta-2026');
CREATE TABLE meta_tokens (codcli TEXT PRIMARY KEY, token TEXT, appid TEXT, userid TEXT, salvo TEXT);

-- offers to become an advertiser (OfertaAssinante, codgra); paid in the guide's own store (loja 900, R.string.lojaguiasos,
-- a row of lojas from seed_adm.sql)
CREATE TABLE ofertas (id INTEGER PRIMARY KEY, codgra TEXT, codguia TEXT, titulo1 TEXT, txt1 TEXT, titulo2 TEXT, txt2 TEXT, preco TEXT,
 parcelasmax INTEGER, validade TEXT, produto TEXT, produto_id TEXT, descricao TEXT, loja_id TEXT);
INSERT INTO ofertas VALUES
 (31, 'GRA50', '54', 'Anuncie com 50% de desconto', 'Seu negócio no <b>Guia Lista Sul</b> por 12 meses.', 'Como funciona',
  'Assine, pague com cartão e receba seu login de anunciante na hora.', '299.00', 6, date('now', '+30 days'), 'Anúncio Destaque 12 meses', '9101',
  'Anúncio Destaque no guia por 12 meses', '900'),
 (32, 'GRA2025', '54', 'Oferta encerrada', '', '', '', '199.00', 3, date('now', '-10 days'), 'Anúncio Simples', '9102', 'Anúncio Simples', '900');
-- what each payment sent by the app is for (pedidoid = shop_pedidos.id), and when the guide booked it
CREATE TABLE pagamentos (pedidoid INTEGER PRIMARY KEY, tipopagto TEXT, idrefpagto TEXT, idrefpromo TEXT, ofertaid TEXT,
 contabilizado_em TEXT DEFAULT '');
-- buyers' saved cards (last digits only)
CREATE TABLE cartoes_online (id INTEGER PRIMARY KEY AUTOINCREMENT, ecomuserid TEXT, moipid TEXT, brand TEXT, first4 TEXT, last4 TEXT,
 expm TEXT, expy TEXT, fullname TEXT);
ALTER TABLE logins ADD COLUMN promo_pedido TEXT DEFAULT '';
