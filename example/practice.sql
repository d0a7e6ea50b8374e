-- A small practice to try the plug-ins with (load it with H2's RunScript, see the README).
-- Dates are yyyyMMdd, amounts Rappen; VK_TP in hundredths of a tax point, VK_Scale the tax point value.
SET NON_KEYWORDS VALUE;
INSERT INTO KONTAKT (ID, Bezeichnung1, Bezeichnung2, Plz, Ort, istPerson, istMandant, RechnungsstellerID) VALUES
 ('m1', 'Muster', 'Anna', '3000', 'Bern', '1', '1', NULL),
 ('m2', 'Beispiel', 'Beat', '3000', 'Bern', '1', '1', 'rs1');
INSERT INTO KONTAKT (ID, Bezeichnung1, Plz, Ort) VALUES ('rs1', 'Gemeinschaftspraxis Bern', '3000', 'Bern'),
 ('z1', 'Zuweiser Karl', '3600', 'Thun'), ('ins1', 'Krankenkasse Helvetia', '8000', 'Zürich');
INSERT INTO KONTAKT (ID, Bezeichnung1, Bezeichnung2, Geschlecht, Geburtsdatum, PatientNr, Plz, Ort, istPerson, istPatient) VALUES
 ('p1', 'Meier', 'Hans', 'm', '19700315', '1', '3000', 'Bern', '1', '1'),
 ('p2', 'Keller', 'Eva', 'w', '19851201', '2', '3600', 'Thun', '1', '1'),
 ('p3', 'Huber', 'Max', 'm', '19600101', '3', '3000', 'Bern', '1', '1');
INSERT INTO XID (ID, type, object, domain, domain_id) VALUES
 ('x1', 'ch.elexis.data.Mandant', 'm1', 'www.xid.ch/id/ksk', 'Z123456'),
 ('x2', 'ch.elexis.data.Kontakt', 'rs1', 'www.xid.ch/id/ksk', 'Y654321');
INSERT INTO STICKER (ID, Name) VALUES ('s1', 'Managed Care'), ('s2', 'Ex-MC');
INSERT INTO USERCONFIG (ID, UserID, Param, Value) VALUES ('u1', 'm1', 'at.wellavo.medelexis.blueevidence/mandant.sticker', 's1');
INSERT INTO CONFIG (ID, Param, Value) VALUES ('c1', 'at.wellavo.medelexis.vat_ch/NormalValue', '8.1'),
 ('c2', 'at.wellavo.medelexis.vat_ch/ReducedValue', '2.6');
INSERT INTO DETAILS (ID, ObjectID, Param, Value) VALUES ('d1', 'f1', 'Zuweiser', 'z1'),
 ('d2', 'rs1', 'at.wellavo.medelexis.vat_ch/IsMandantVat', 'true');
INSERT INTO FAELLE (ID, PatientID, GarantID, Gesetz, Bezeichnung) VALUES ('f1', 'p1', 'ins1', 'KVG', 'Krankheit'),
 ('f2', 'p2', NULL, 'KVG', 'Krankheit'), ('f3', 'p3', 'ins1', 'UVG', 'Unfall');
INSERT INTO TARMED (ID, Code, Text, Parent, ServiceGroups, TP_AL, TP_TL, Minutes) VALUES
 ('t00', '00', 'Grundleistungen', 'NIL', '', '0', '0', '0'),
 ('t1', '00.0010', 'Konsultation, erste 5 Min.', 't00', '01', '9.57', '8.19', '5'),
 ('t39', '39', 'Bildgebende Verfahren', 'NIL', '', '0', '0', '0'),
 ('t2', '39.0020', 'Röntgen Thorax', 't39', '19', '10.00', '20.00', '10');
INSERT INTO ARTIKEL (ID, Name, Typ, Code, EAN, PackungsGroesse, EK_Preis, VK_Preis) VALUES
 ('a1', 'Medikament A 20 Tbl', 'Eigenartikel', 'MA20', '7680000000001', '20', '300', '500'),
 ('a2', 'Diazepam 5 mg 20 Tbl', 'Artikelstamm', 'DZ5', '7680000000002', '20', '400', '800');
INSERT INTO EIGENLEISTUNGEN (ID, Code, Titel, VK_Preis, EK_Preis, Zeit) VALUES ('e1', 'EL1', 'Beratung', '3000', '0', '15');
INSERT INTO LEISTUNGSBLOCK (ID, Name) VALUES ('lb1', 'Standard');
INSERT INTO DIAGNOSEN (ID, CodeSystem, Code, Text) VALUES ('dg1', 'ICPC2', 'R05', 'Husten'), ('dg2', 'ICPC2', 'L03', 'Rückenschmerzen');
INSERT INTO BEHANDLUNGEN (ID, FallID, MandantID, Datum, RechnungsID) VALUES
 ('k1', 'f1', 'm1', '20240110', 'r1'), ('k2', 'f2', 'm1', '20240215', 'r2'),
 ('k3', 'f3', 'm2', '20240305', NULL), ('k4', 'f1', 'm1', '20240320', NULL);
INSERT INTO BEHDL_DG_JOINT (ID, BehandlungsID, DiagnoseID) VALUES ('j1', 'k1', 'dg1'), ('j2', 'k2', 'dg1'), ('j3', 'k3', 'dg2');
INSERT INTO LEISTUNGEN (ID, Behandlung, Leistg_txt, Leistg_code, Klasse, Zahl, EK_Kosten, VK_TP, VK_Scale, VK_Preis, Scale, Scale2, userID) VALUES
 ('v1', 'k1', 'Konsultation, erste 5 Min.', 't1', 'ch.elexis.data.TarmedLeistung', '1', '0', '1776', '0.89', '1581', '100', '100', 'm1'),
 ('v2', 'k1', 'Medikament A 20 Tbl', 'a1', 'ch.elexis.data.Artikel', '2', '300', '500', '1', '500', '100', '100', 'm1'),
 ('v3', 'k2', 'Röntgen Thorax', 't2', 'ch.elexis.data.TarmedLeistung', '1', '0', '3000', '0.89', '2670', '100', '100', 'm1'),
 ('v4', 'k3', 'Beratung', 'e1', 'ch.elexis.data.Eigenleistung', '1', '0', '3000', '1', '3000', '100', '100', 'm2'),
 ('v5', 'k4', 'Konsultation, erste 5 Min.', 't1', 'ch.elexis.data.TarmedLeistung', '2', '0', '1776', '0.89', '1581', '100', '100', 'm1'),
 ('v6', 'k4', 'Diazepam 5 mg 20 Tbl', 'a2', 'ch.artikelstamm.elexis.common.ArtikelstammItem', '1', '400', '800', '1', '800', '100', '100', 'm1'),
 ('v7', 'k4', 'Hämoglobin', '1234.00', 'ch.elexis.labortarif2009.data.Labor2009Tarif', '1', '0', '900', '1', '900', '100', '100', 'm1');
INSERT INTO DETAILS (ID, ObjectID, Param, Value) VALUES ('d3', 'v2', 'vat_scale', '2.6');
INSERT INTO RECHNUNGEN (ID, RnNummer, FallID, MandantID, RnDatum, RnStatus, RnDatumVon, RnDatumBis, Betrag) VALUES
 ('r1', '1', 'f1', 'm1', '20240131', '16', '20240110', '20240110', '2581'),
 ('r2', '2', 'f2', 'm1', '20240229', '4', '20240215', '20240215', '2670'),
 ('r3', '3', 'f1', 'm1', '20240325', '18', '20240320', '20240320', '3162'),
 ('r4', '4', 'f2', 'm1', '20240201', '16', '20240201', '20240201', '0');
INSERT INTO VERRECHNETCOPY (ID, RechnungsID, Behandlung, Leistg_txt, Leistg_code, Klasse, Zahl, EK_Kosten, VK_TP, VK_Scale, VK_Preis, Scale, Scale2, userID) VALUES
 ('c1', 'r1', 'k1', 'Konsultation, erste 5 Min.', 't1', 'ch.elexis.data.TarmedLeistung', '1', '0', '1776', '0.89', '1581', '100', '100', 'm1'),
 ('c2', 'r1', 'k1', 'Medikament A 20 Tbl', 'a1', 'ch.elexis.data.Artikel', '2', '300', '500', '1', '500', '100', '100', 'm1'),
 ('c3', 'r3', 'k4', 'Konsultation, erste 5 Min.', 't1', 'ch.elexis.data.TarmedLeistung', '2', '0', '1776', '0.89', '1581', '100', '100', 'm1');
INSERT INTO ZAHLUNGEN (ID, RechnungsID, Betrag, Datum, Bemerkung) VALUES
 ('z1', 'r1', '2581', '20240215', 'Zahlung'), ('z2', 'r2', '1000', '20240310', 'Zahlung'),
 ('z3', 'r2', '-500', '20240401', 'Mahngebühr 1'), ('z4', 'r3', '3162', '20240401', 'Storno');
INSERT INTO TRACES (ID, lastupdate, RechnungsID, Name, Eintrag) VALUES
 ('tr1', 1, 'r1', 'Statusänderung', '31.01.2024, 10:00:00: 4'), ('tr2', 2, 'r1', 'Statusänderung', '15.02.2024, 09:00:00: 16'),
 ('tr3', 3, 'r2', 'Statusänderung', '29.02.2024, 10:00:00: 4'),
 ('tr4', 4, 'r3', 'Statusänderung', '25.03.2024, 10:00:00: 4'), ('tr5', 5, 'r3', 'Statusänderung', '01.04.2024, 11:00:00: 18');
INSERT INTO KONTO (ID, PatientID, RechnungsID, ZahlungsID, Betrag, Datum, Bemerkung, Account) VALUES
 ('a1', 'p1', 'r1', NULL, '-2581', '20240131', 'Rechnung', '1100'), ('a2', 'p1', 'r1', 'z1', '2581', '20240215', 'Zahlung', '1020'),
 ('a3', 'p2', 'r2', NULL, '-2670', '20240229', 'Rechnung', '1100'), ('a4', 'p2', 'r2', 'z2', '1000', '20240310', 'Zahlung', NULL);
INSERT INTO ESRRECORDS (ID, Datum, RechnungsID, Betrag) VALUES ('esr1', '20240215', 'r1', '2581');
