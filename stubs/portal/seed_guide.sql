-- Seed of the guide area (stubs/portal, loaded after seed.sql): the category codes the app names
-- (BuscaAssunto: 1 Alimentação, 2 Saúde, 7 Veículos), favourites, visits, the
-- entity each listing serves, and the tourist routes.
UPDATE categorias SET cat='1' WHERE cat='01';
UPDATE categorias SET cat='2' WHERE cat='02';
UPDATE categorias SET cat='7' WHERE cat='03';
UPDATE atividades SET cat='1' WHERE cat='01';
UPDATE atividades SET cat='2' WHERE cat='02';
UPDATE atividades SET cat='7' WHERE cat='03';

-- a device's favourite businesses (CadastroDetalhe2 adds/removes, menu_favoritos lists)
CREATE TABLE favoritos (userid INTEGER, andautonum TEXT, criado TEXT DEFAULT CURRENT_TIMESTAMP,
 PRIMARY KEY (userid, andautonum));
INSERT INTO favoritos (userid, andautonum) VALUES (1001, '00001003');

-- each opening of a business's page, with where it was opened from
CREATE TABLE visitas (id INTEGER PRIMARY KEY AUTOINCREMENT, andautonum TEXT, userid TEXT, origem TEXT,
 clickorigem TEXT, shareid TEXT, data TEXT DEFAULT CURRENT_TIMESTAMP);

-- the entities (seed_account.sql) whose members a listing serves (Entidades -> Home's filtro)
UPDATE cadastros SET entidade='3' WHERE andautonum IN ('00001001', '00001003');
UPDATE cadastros SET entidade='4' WHERE andautonum='00001002';

-- a guide's tourist routes (Turismo), n = 1..5
CREATE TABLE turismo (codguia TEXT, n INTEGER, tit TEXT, txt TEXT, link TEXT, link_txt TEXT);
INSERT INTO turismo VALUES
 ('54', 1, 'Centro Histórico', 'Mercado Público, Praça da Alfândega e Casa de Cultura.', 'www.portal.example/turismo/centro', 'Roteiro do Centro'),
 ('54', 2, 'Orla do Guaíba', 'Pôr do sol e passeio de barco.', 'www.portal.example/turismo/orla', 'Roteiro da Orla'),
 ('54', 3, 'Parques', 'Redenção e Moinhos de Vento.', 'www.portal.example/turismo/parques', 'Roteiro dos Parques'),
 ('54', 4, 'Museus', 'Iberê Camargo e MARGS.', 'www.portal.example/turismo/museus', 'Roteiro dos Museus'),
 ('54', 5, 'Serra Gaúcha', 'Caxias do Sul e vinícolas.', 'www.portal.example/turismo/serra', 'Roteiro da Serra');
