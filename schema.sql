CREATE DATABASE IF NOT EXISTS bookdb;
CREATE TABLE IF NOT EXISTS bookdb.main (
    bid INT AUTO_INCREMENT PRIMARY KEY,
    isbn10 VARCHAR(10),
    isbn13 VARCHAR(13),
    Title VARCHAR(255),
    Author VARCHAR(255),
    Publisher VARCHAR(255),
    Edition VARCHAR(255),
    Physical VARCHAR(255),
    Price DECIMAL(8,2)
);
CREATE USER IF NOT EXISTS 'catalog'@'localhost' IDENTIFIED BY 'catalog';
GRANT ALL ON bookdb.* TO 'catalog'@'localhost';
