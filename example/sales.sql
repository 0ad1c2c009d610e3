-- Rows of the example cube, loaded by the INIT clause of sales.xml's connection string.
drop table if exists sales;
drop table if exists product;
drop table if exists region;
create table product(id int primary key, category varchar(20), name varchar(20));
insert into product values (1,'Fruit','Apple'),(2,'Fruit','Pear'),(3,'Fruit','Plum'),(4,'Veg','Leek'),(5,'Veg','Kale');
create table region(id int primary key, name varchar(20));
insert into region values (1,'North'),(2,'South'),(3,'East');
create table sales(product_id int, region_id int, amount decimal(10,2), qty int);
insert into sales values (1,1,1200.00,400),(1,2,310.50,90),(2,1,45.00,15),(2,3,88.20,28),(3,2,64.00,16),
	(4,1,19.80,11),(4,3,27.00,15),(5,2,1540.00,700),(5,3,12.60,6);
