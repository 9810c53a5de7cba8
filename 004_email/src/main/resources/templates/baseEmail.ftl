<html>
<body>
${tableRow}
</body>
</html>