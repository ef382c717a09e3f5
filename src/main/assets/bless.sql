INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 1, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (190, 2, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (240, 2, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (500, 2, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (470, 2, '1', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (660, 2, '2', 0);
